package com.pelvidor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.Set;
import com.pelvidor.api.TaskState;
import com.pelvidor.api.TaskType;
import com.pelvidor.api.validators.PerformedStrengthWorkoutValidator;
import com.pelvidor.api.validators.SetValidator;
import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.ErrorMessageDialogFragment;
import com.pelvidor.app.fragments.ProgressDialogFragment;
import com.pelvidor.app.utils.FormatingUtils;
import com.pelvidor.app.utils.PendingActivityPersistence;
import com.pelvidor.app.utils.RecentActivityPersistence;
import com.pelvidor.app.utils.UnitConversions;
import com.pelvidor.app.views.EnterStrengthActivityView;
import com.pelvidor.app.views.SetView;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Main window for the 'Enter Strength Activity' screen.
 */
public class EnterStrengthActivityActivity extends PrevaFragmentActivity implements AccountEventListener, ErrorMessageDialogFragment.OnClickListener, EnterStrengthActivityView.EnterStrengthViewListener, SetView.SetViewListener {

    /*
     * Extras that can be embedded in the starting intent of this activity.
     */
    public static final String EXTRA_FITNESS_ACTIVITY = "com.pelvidor.app.fitnessActivity";
    public static final String EXTRA_TITLE = "com.pelvidor.app.title";
    public static final String EXTRA_VIDEO_URL = "com.pelvidor.app.videoUrl";
    public static final String EXTRA_RETURN_TO_ADD_ACTIVITY_ON_SUCCESS = "com.pelvidor.app.returnToAddActivityOnSuccess";

    /*
     * Deltas for controlling weight and reps.
     */
    private static final int m_weightDelta = 5;
    /**
     * Weight steps by 5 in the exerciser's own unit, lbs or kg. Reps step by 1.
     */
    private static final int m_repsDelta = 1;

    /*
    * State to save.
    */
    private static final String BUNDLE_PENDING_REQUEST = "PendingRequest";
    /**
     * The per-set keys get the set index appended, such as BUNDLE_WEIGHT + "0" for the set at
     * index 0.
     */
    private static final String BUNDLE_WEIGHT = "viewWeightOfSet";
    private static final String BUNDLE_REPS = "viewRepsOfSet";
    private static final String BUNDLE_WEIGHTTEXT = "viewWightText";
    private static final String BUNDLE_WEIGHTUNITTEXT = "viewWightUnitText";
    private static final String BUNDLE_SETNUM = "viewSetNum";
    private static final String BUNDLE_DELETABLE = "viewSetDeleatable";
    private static final String BUNDLE_NUMSETS = "viewNumSets";
    private static final String BUNDLE_CURRENT_ERROR = "CurrentErrorCode";

    /*
     * The fitness activity we are modeling.
     */
    private FitnessActivity m_fitnessActivity;

    /*
     * The view object.
     */
    private EnterStrengthActivityView m_enterStrengthActivityView;

    /*
     * URL of the video tip for the fitness activity type.
     */
    private String m_videoTipUrl;

    /*
     * Id of an issued request to check for completion.
     */
    private UUID m_pendingRequestId;

    /*
     * Current error code if one is displaying.
     */
    private ErrorCode m_errorCode;

    /*
     * The workout that was submitted to an asynchronous request.
     */
    private PerformedStrengthWorkout m_pendingWorkout;

    /*
     * Measurement system of the exerciser.
     */
    private MeasurementSystem m_sys;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        super.onCreation(savedInstanceState);

        // Get FitnessActivity from intent parameters
        // If executed from the UI there should always  be an intent parameter.
        m_fitnessActivity = FitnessActivity.values()[getIntent().getIntExtra(EXTRA_FITNESS_ACTIVITY, 0)];

        // Get view, set listener and display.
        m_enterStrengthActivityView = EnterStrengthActivityView.getInstance(this);
        // The activity comes from the ordinal in EXTRA_FITNESS_ACTIVITY. Without the extra it is
        // FitnessActivity.values()[0].
        m_enterStrengthActivityView.setActivity(m_fitnessActivity);
        m_enterStrengthActivityView.setListener(this);

        // Set video tip url from intent and display tip button as appropriate.
        // This is optional so may not exist.
        m_videoTipUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        // The button is hidden when no URL was given, so videoTipRequested only runs with a URL to
        // parse.
        m_enterStrengthActivityView.showVideoTipButton(m_videoTipUrl != null);

        setContentView(m_enterStrengthActivityView);

        // Set up action bar.  Bar should be visible and configured with back button that works.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        // Get the measurement system of the exerciser.
        m_sys = AccountManager.getInstance().getExerciser().getMeasurementSystem();

        // m_sys must be set before this point because addSet and restoreState read it.
        if (savedInstanceState == null) {
            // This is the first launch of the activity so populate a set object.
            addSet();
        } else {
            // This is caused by a rotation of the activity.  Restore object state.
            restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem doneItem = menu.add(Menu.NONE, 2, Menu.NONE, "EMPTY");
        doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        doneItem.setActionView(R.layout.done_option_item);

        View customView = doneItem.getActionView();
        // A custom action view does not route clicks through onOptionsItemSelected, so the press
        // is handled here.
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle the press.
                handleAddActivityRequested();
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Up behaves like back, with the same slide-right transition.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
            handled = true;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Want slide right animation when transitioning back to previous activity.
        finish();
        overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
    }

    @Override
    public void addSetRequested() {
        addSet();
    }

    @Override
    public void deleteSetRequested(SetView setView) {
        deleteSet(setView);
    }

    @Override
    public void videoTipRequested() {
        Intent videoTipIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_videoTipUrl));
        startActivity(videoTipIntent);
    }

    @Override
    public void increaseWeightRequested(SetView setView) {
        changeWeight(setView, m_weightDelta);
    }

    @Override
    public void decreaseWeightRequested(SetView setView) {
        changeWeight(setView, -m_weightDelta);
    }

    @Override
    public void increaseRepsRequested(SetView setView) {
        changeReps(setView, m_repsDelta);
    }

    @Override
    public void decreaseRepsRequested(SetView setView) {
        changeReps(setView, -m_repsDelta);
    }

    private void addSet() {
        final int numSets = m_enterStrengthActivityView.getNumSets();
        SetView setView = SetView.getInstance(this);
        setView.setSetNumber(numSets + 1);
        setView.setListener(this);

        // If the set is the first then it must be populated with last sets values retrieved from memory if it exists
        // otherwise hardcoded values must be used.
        if (numSets == 0) {
            // These hardcoded values apply only when no defaults are stored. Bodyweight activities
            // start at 0 weight, strength activities at 100.
            String weight = "0";
            String reps = "12";
            if (m_fitnessActivity.getSubType() == FitnessActivity.SubType.STRENGTH) {
                weight = "100";
                setView.setWeightText(getString(R.string.Weight));
            } else if (m_fitnessActivity.getSubType() == FitnessActivity.SubType.BODYWEIGHT) {
                weight = "0";
                setView.setWeightText(getString(R.string.BodyWeight));
            }

            // Try to retrieve last set values that user entered.  If these exist then override hardcoded defaults.
            Set lastSet = retrieveSetDefaults();
            if (lastSet != null) {
                // Stored defaults come from a submitted workout, so the weight is in lbs and has
                // to be converted for metric users.
                float weightDefault = lastSet.getWeight();
                if (m_sys == MeasurementSystem.METRIC) {
                    weightDefault = UnitConversions.poundsToKilograms(weightDefault);
                }
                // The weight is rounded to a 5 increment, then to a whole number. This matches
                // the 5-unit step used by the weight buttons, so, for example, 225 lbs shown in kg
                // lands on a multiple of 5.
                weight = String.valueOf(Math.round(FormatingUtils.roundToNearestIncrement(weightDefault, 5.0f)));
                reps = String.valueOf(lastSet.getReps());
            }

            setView.setWeight(weight);
            setView.setReps(reps);
            // The only set can never be deleted, so at least one set always exists.
            setView.setDeletable(false);
            setView.setWeightUnitText(getString((m_sys == MeasurementSystem.US) ? R.string.lbs : R.string.kg));
        } else {
            // A new set copies the label, unit, weight and reps of the set at index 0, the most
            // recently numbered one.
            SetView firstSet = m_enterStrengthActivityView.getSet(0);
            setView.setWeightText(firstSet.getWeightText());
            setView.setWeightUnitText(firstSet.getWeightUnitText());
            setView.setWeight(firstSet.getWeight());
            setView.setReps(firstSet.getReps());
            // Once a second set exists, the earlier one may be deleted.
            firstSet.setDeletable(true);
        }

        m_enterStrengthActivityView.addSet(setView);
    }

    private void deleteSet(SetView setView) {
        // Remove the view and adjust set indexes.
        m_enterStrengthActivityView.removeSet(setView);

        final int numSets = m_enterStrengthActivityView.getNumSets();
        // Index 0 holds the highest set number, so numbering counts down. With 3 sets left,
        // indexes 0, 1 and 2 become sets 3, 2 and 1.
        for (int i=0; i<numSets; i++) {
            SetView remainingSetView = m_enterStrengthActivityView.getSet(i);
            remainingSetView.setSetNumber(numSets - i);
        }

        // Deleting down to one set restores the rule that a lone set is not deletable.
        if (numSets == 1) {
            // Turn of the delete button on the only set so it cannot be deleted.
            SetView set1 = m_enterStrengthActivityView.getSet(0);
            set1.setDeletable(false);
        }
    }

    private void changeWeight(SetView setView, int delta) {
        // Retrieve weight and change by delta.
        Integer weight = Integer.decode(setView.getWeight());
        weight = weight + delta;

        // The entered weight must be validated by the preva api.  However it must be validated in lbs.
        // If the exerciser is using us measurements then this is the correct value.  If not, then the
        // value must be converted to lbs.
        Float weightInLbs = weight.floatValue();
        // Only the check uses lbs. The displayed value stays in the exerciser's unit, so a metric
        // user still steps by 5 kg.
        if (m_sys == MeasurementSystem.METRIC) {
            weightInLbs = UnitConversions.kilogramsToPounds(weight.intValue());
        }

        // Do the preva api validation.
        Set set = new Set(weightInLbs.floatValue(), 1);
        // Reps are fixed at 1, so the result turns on the new weight. An out-of-range value leaves
        // the display unchanged.
        SetValidator validator = new SetValidator(set);

        // If the new value is valid display it.
        if (validator.validate()) {
            setView.setWeight(String.valueOf(weight));
        }
    }

    private void changeReps(SetView setView, int delta) {
        // Retrieve reps and change by delta.
        Integer reps = Integer.decode(setView.getReps());
        reps = reps + delta;

        // Do the preva api validation.
        Set set = new Set(0.0f, reps.intValue());
        // Weight is fixed at 0, so the result turns on the new reps count.
        SetValidator validator = new SetValidator(set);

        // If the new value is valid display it.
        if (validator.validate()) {
            setView.setReps(String.valueOf(reps));
        }
    }

    @Override
    public void onErrorMessageDialogPositiveButtonClicked() {
        // The code is cleared so a later save does not recreate the dialog.
        m_errorCode = null;

        // Clear activity screen and transition back to main screen.
        Intent startMainIntent = new Intent(this, AddActivityActivity.class);
        // CLEAR_TOP returns to an existing AddActivityActivity and removes the activities above
        // it, including this one.
        startMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMainIntent);
        overridePendingTransition(R.anim.zoom_and_fade_in_animation, 0);

    }

    @Override
    public void processAccountEvent(AccountEvent accountEvent) {
        // Only events for this screen's own request are handled. With no pending id nothing
        // matches.
        if (accountEvent.getTaskId().equals(m_pendingRequestId)) {
            AccountEvent.Type type = accountEvent.getType();
            if (type == AccountEvent.Type.PERFORMED_STRENGTH_WORKOUT_CREATED) {
                // The submission completed successfully.  Exit the activity.
                m_pendingRequestId = null;

                // Check to see if we must automatically add another activity or simply return to calling activity.
                if (getIntent().getBooleanExtra(EXTRA_RETURN_TO_ADD_ACTIVITY_ON_SUCCESS, false)) {
                    // The id is already cleared, so a repeated or replayed event for the same task
                    // is ignored.
                    Intent startMainIntent = new Intent(this, AddActivityActivity.class);
                    startMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startMainIntent);
                    overridePendingTransition(R.anim.zoom_and_fade_in_animation, 0);
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
                }

                // If there is not a pending task to retrieve badge awards then issue one to check if any new badges were awarded.
                AccountManager accountManager = AccountManager.getInstance();
                // A badge check is issued only when none is pending or running, to avoid duplicate
                // requests.
                if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PROGRESS_BADGE_AWARDS)) {
                    accountManager.retrieveBadgeAwards();
                }
            } else if (type == AccountEvent.Type.CREATE_PERFORMED_STRENGTH_WORKOUT_FAILED) {
                // The submission failed.  Show a error message box.
                m_pendingRequestId = null;

                // Save entered state locally so that entered information is not lost.
                PendingActivityPersistence.persistPendingActivity(this, m_pendingWorkout, m_fitnessActivity);

                // The workout was saved locally before the error shows. The error text tells the
                // user the activity was kept.
                hideProgress();
                showErrorMessage(accountEvent.getErrorCode());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountManager accountManager = AccountManager.getInstance();
        // The listener is registered before missed events are replayed, so an event cannot fall
        // between the two.
        accountManager.addListener(this);

        // Handle case where event happened while receiver was unregistered.
        processMissedAccountEvents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AccountManager accountManager = AccountManager.getInstance();
        // Events raised while paused are not lost. onResume replays them from the task's generated
        // events.
        accountManager.removeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveState(outState);
    }

    private void saveState(Bundle outState) {
        // Save everything in the setviews so they can be recreated on view change.
        saveViewState(outState);

        // Save the 'pending request' if one exists so a result from the task can be processed correctly.
        if (m_pendingRequestId != null) {
            // The UUID is stored as a string and parsed back on restore.
            outState.putString(BUNDLE_PENDING_REQUEST, m_pendingRequestId.toString());
        }

        // Save any displayed error code.
        if (m_errorCode != null) {
            // The error is saved by ordinal, so restore relies on the ErrorCode order being the
            // same.
            outState.putInt(BUNDLE_CURRENT_ERROR, m_errorCode.ordinal());
        }
    }

    /**
     * Set views are rebuilt first, because the pending workout is recreated from them rather than
     * saved in the bundle.
     */
    private void restoreState(Bundle savedState) {
        // Restore setview entries
        restoreViewState(savedState);

        // Recreate pending workout.
        m_pendingWorkout = createPerformedWorkoutObject();

        // If there was a pending request when it was paused, then resume the pending request watch.
        if (savedState.containsKey(BUNDLE_PENDING_REQUEST)) {
            String requestId = savedState.getString(BUNDLE_PENDING_REQUEST, "");
            m_pendingRequestId = UUID.fromString(requestId);
            // The progress dialog is shown again while the request is outstanding. Completion
            // during the restart is picked up in onResume.
            showProgress();
        }

        // If there was a dialog with an error code being displayed then recreate the dialog.
        if (savedState.containsKey(BUNDLE_CURRENT_ERROR)) {
            int errorCodeOrdinal = savedState.getInt(BUNDLE_CURRENT_ERROR, 0);
            m_errorCode = ErrorCode.values()[errorCodeOrdinal];
            // showErrorMessage skips the dialog if the fragment manager already restored one with
            // the same tag.
            showErrorMessage(m_errorCode);
        }
    }

    private void saveViewState(Bundle outState) {
        // Save everything in the setviews so they can be recreated on view change.
        int entries = m_enterStrengthActivityView.getNumSets();
        // The count is needed on restore to know how many indexed keys to read.
        outState.putInt(BUNDLE_NUMSETS, entries);

        for (int i = 0; i < entries; i++) {
            SetView setView = m_enterStrengthActivityView.getSet(i);
            outState.putString(BUNDLE_WEIGHT + String.valueOf(i), setView.getWeight());
            outState.putString(BUNDLE_REPS + String.valueOf(i), setView.getReps());
            outState.putString(BUNDLE_WEIGHTTEXT + String.valueOf(i), setView.getWeightText());
            outState.putString(BUNDLE_WEIGHTUNITTEXT + String.valueOf(i), setView.getWeightUnitText());
            outState.putInt(BUNDLE_SETNUM + String.valueOf(i), setView.getSetNumber());
            outState.putBoolean(BUNDLE_DELETABLE + String.valueOf(i), setView.isDeletable());
        }
    }

    private void restoreViewState(Bundle savedState) {
        // Restore setview entries
        int numSets = savedState.getInt(BUNDLE_NUMSETS);
        // Sets are re-added from the last saved index down to 0, so set number 1 goes in first, as
        // it did originally. The rebuilt list then keeps the numbering that deleteSet maintains,
        // where index 0 holds the highest set number.
        for (int i = numSets - 1; i >= 0; i--) {
            SetView setView = SetView.getInstance(this);
            setView.setListener(this);
            setView.setWeight(savedState.getString(BUNDLE_WEIGHT + String.valueOf(i)));
            setView.setReps(savedState.getString(BUNDLE_REPS + String.valueOf(i)));
            setView.setWeightText(savedState.getString(BUNDLE_WEIGHTTEXT + String.valueOf(i)));
            setView.setWeightUnitText(savedState.getString(BUNDLE_WEIGHTUNITTEXT + String.valueOf(i)));
            setView.setSetNumber(savedState.getInt(BUNDLE_SETNUM + String.valueOf(i)));
            setView.setDeletable(savedState.getBoolean(BUNDLE_DELETABLE + String.valueOf(i)));
            m_enterStrengthActivityView.addSet(setView);
        }
    }

    private PerformedStrengthWorkout createPerformedWorkoutObject() {
        int setCount = m_enterStrengthActivityView.getNumSets();
        Set[] sets = new Set[setCount];

        // Build the log to be submitted to the preva server.
        for (int i = 0; i < setCount; i++) {
            // Views are read from the last index, so sets[0] is set number 1 and the array is in
            // the order the sets were performed.
            SetView setView = m_enterStrengthActivityView.getSet(setCount - 1 - i);

            // Get the weight.  If the exerciser is using us measurements then the entered value
            // is correct.  Otherwise it must be converted to lbs.
            float weight = Integer.decode(setView.getWeight());
            int reps = Integer.decode(setView.getReps());
            if (m_sys == MeasurementSystem.METRIC) {
                weight = UnitConversions.kilogramsToPounds(weight);
            }
            sets[i] = new Set(weight, reps);
        }

        // Set weights here are always in lbs, whatever the exerciser's measurement system.
        return new PerformedStrengthWorkout(m_fitnessActivity.getPrevaApiType(), sets);
    }

    private void handleAddActivityRequested() {
        PerformedStrengthWorkout workout = createPerformedWorkoutObject();

        // Validate the workout and submit if valid.  Otherwise display error.
        ErrorCode errorCode = validate(workout);
        // On success the recent-activity time and set defaults are written before submission. They
        // are kept even if the server later rejects the workout. The defaults come from the last
        // array element, the highest-numbered set.
        if (errorCode == ErrorCode.SUCCESS) {
            // Persist the time of this activity to memory.
            RecentActivityPersistence.persistRecentActivity(this, DateTime.now(), m_fitnessActivity);

            // Persist the last set parameters to memory.
            persistSetDefaults(workout.getSets()[workout.getSets().length - 1]);

            // Submit to the server.
            m_pendingWorkout = workout;
            // The workout is kept so the failure path can persist it locally. The returned id is
            // matched against incoming account events.
            m_pendingRequestId = AccountManager.getInstance().createPerformedStrengthWorkout(workout);
            showProgress();
        } else {
            showErrorMessage(errorCode);
        }
    }

    /*
     * Validate the entered values.  Will use the preva api for this validation.
     */
    private ErrorCode validate(PerformedStrengthWorkout workout) {
        // Returns ErrorCode.SUCCESS when the whole workout is valid, otherwise the validator's
        // code.
        PerformedStrengthWorkoutValidator validator = new PerformedStrengthWorkoutValidator(workout);
        validator.validate();

        return validator.getErrorCode();
    }

    private void showProgress() {
        // The check keeps repeated calls, such as on restore, from stacking progress dialogs.
        if (!ProgressDialogFragment.isShowing(getSupportFragmentManager())) {
            ProgressDialogFragment.showProgress(getSupportFragmentManager());
        }
    }

    private void hideProgress() {
        // Hide the progress dialog fragment.
        ProgressDialogFragment.hideProgress(getSupportFragmentManager());
    }

    private void showErrorMessage(ErrorCode errorCode) {
        // The dialog tag is the error code's name, so the same error is never shown twice at once.
        if (!ErrorMessageDialogFragment.isShowing(getSupportFragmentManager(), errorCode.toString())) {
            m_errorCode = errorCode;

            // Validation errors show the generic server communication error; other failures report
            // that the activity was saved locally.
            String msg;
            switch (errorCode) {
                case SET_WEIGHT_OUT_OF_RANGE:
                case SET_REPS_OUT_OF_RANGE:
                case PERFORMED_WORKOUT_TYPE_INVALID:
                    msg = getString(R.string.There_was_an_error_communicating_with_the_Preva_servers);
                    break;

                default:
                    msg = getString(R.string.error_communicating_with_preva_activity_saved);
                    break;
            }

            ErrorMessageDialogFragment.show(msg, getSupportFragmentManager(), errorCode.toString());
        }
    }

    private void processMissedAccountEvents() {
        // Handle case where event happened while receiver was unregistered.
        if (m_pendingRequestId != null) {
            AccountManager accountManager = AccountManager.getInstance();

            TaskState state = accountManager.getTaskState(m_pendingRequestId);
            // Only a completed task has events to replay. A still-running task reports through the
            // listener later.
            if (state == TaskState.COMPLETED) {
                // Get all events generated by the task and process them.
                List<AccountEvent> events = accountManager.getGeneratedEvents(m_pendingRequestId);
                for (AccountEvent event : events) {
                    processAccountEvent(event);
                }
            }
        }
    }

    /*
     * Persist defaults used for populating sets.
     */
    private void persistSetDefaults(Set set) {
        // Define identifiers for data to persist.
        String weightName = weightKey();
        String repsName = repsKey();

        // Write the data to memory.
        SharedPreferences appPreferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putFloat(weightName, set.getWeight());
        editor.putInt(repsName, set.getReps());
        // apply writes asynchronously, so the call does not block the submit press.
        editor.apply();
    }

    /*
     * Retrieve defaults used for populating sets.
     */
    private Set retrieveSetDefaults() {
        // Define identifiers for data to persist.
        String weightName = weightKey();
        String repsName = repsKey();

        Set set = null;
        SharedPreferences appPreferences = getPreferences(Context.MODE_PRIVATE);
        // Defaults are used only when both values were stored. Otherwise the caller falls back to
        // hardcoded values.
        if (appPreferences.contains(weightName) && appPreferences.contains(repsName)) {
            float weight = appPreferences.getFloat(weightName, 0);
            int reps = appPreferences.getInt(repsName, 0);
            set = new Set(weight, reps);
        }

        return set;
    }

    private String weightKey() {
        // Keys take the form email.ACTIVITY.weight and email.ACTIVITY.reps.
        return keyPrefix() + ".weight";
    }

    private String repsKey() {
        return keyPrefix() + ".reps";
    }

    private String keyPrefix() {
        // Base on the user's e-mail so different users can't see the same data.
        String userName = AccountManager.getInstance().getExerciser().getEmail();
        // Defaults are kept separately for each user and each fitness activity.
        return userName + "." + m_fitnessActivity.toString();
    }
}
