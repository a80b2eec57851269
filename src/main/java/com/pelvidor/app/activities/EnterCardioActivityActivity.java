/*
 * Collects a cardio workout's duration, distance and calories from an entry view, validates it and
 * submits it through AccountManager, keeping a progress dialog up until an account event carrying
 * the same request id reports success or failure. onCreation builds the screen from intent extras
 * and, after recreation, restores the typed fields, the outstanding request and the error being
 * shown. onResume registers for account events and replays those of a request that completed while
 * paused; onPause unregisters. On success the screen returns to AddActivityActivity or finishes;
 * on failure the workout is saved as pending and an error dialog appears, whose positive button
 * refocuses the bad field or returns to AddActivityActivity.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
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
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.TaskState;
import com.pelvidor.api.TaskType;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.validators.PerformedCardioWorkoutValidator;
import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.ErrorMessageDialogFragment;
import com.pelvidor.app.fragments.ProgressDialogFragment;
import com.pelvidor.app.utils.PendingActivityPersistence;
import com.pelvidor.app.utils.RecentActivityPersistence;
import com.pelvidor.app.utils.UnitConversions;
import com.pelvidor.app.views.EnterCardioActivityView;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Receives create results as an account event listener and the error dialog's positive click as
 * its listener.
 */
public class EnterCardioActivityActivity extends PrevaFragmentActivity implements AccountEventListener, ErrorMessageDialogFragment.OnClickListener
{
    public static final String EXTRA_FITNESS_ACTIVITY = "com.pelvidor.app.fitnessActivity";
    public static final String EXTRA_TITLE = "com.pelvidor.app.title";
    public static final String EXTRA_RETURN_TO_ADD_ACTIVITY_ON_SUCCESS = "com.pelvidor.app.returnToAddActivityOnSuccess";

    /**
     * The four limits are used here only to fill the "%1" placeholder in error messages.
     */
    private static final int m_maxDuration = 1667; // in minutes
    private static final int m_maxDistanceMi = 1000;
    /**
     * 1610 km is close to 1000 mi (1000 × 1.609 ≈ 1609), so both distance messages state about the
     * same limit.
     */
    private static final int m_maxDistanceKm = 1610;
    private static final int m_maxCalories = 10000;

    /**
     * These keys store the raw text of the three fields, so partial input survives recreation.
     */
    private static final String BUNDLE_DURATION_KEY = "Duration"; // in minutes
    private static final String BUNDLE_DISTANCE_KEY = "Distance";
    private static final String BUNDLE_CALORIES_KEY = "Calories";
    /**
     * The request id is saved as a UUID string and the error as an enum ordinal.
     */
    private static final String BUNDLE_PENDING_REQUEST = "PendingRequest";
    private static final String BUNDLE_CURRENT_ERROR = "CurrentErrorCode";

    /**
     * Non-null only while a create request is outstanding; incoming events are matched against it,
     * and both the created and the failed event clear it.
     */
    private UUID m_pendingRequestId;
    /**
     * The error whose dialog is currently shown; it is saved across recreation and cleared when
     * the dialog's positive button is pressed.
     */
    private ErrorCode m_errorCode;
    private EnterCardioActivityView m_enterCardioActivityView;
    /**
     * Read once at creation; it decides whether distance is converted and which distance message
     * and limit are shown.
     */
    private MeasurementSystem m_sys;
    private FitnessActivity m_fitnessActivity;
    /**
     * The last workout built for submission, persisted as pending if the server create fails.
     */
    private PerformedCardioWorkout m_pendingWorkout;

    @Override
    protected void onCreation (Bundle state)
    {
        super.onCreation(state);
        // The extra is an enum ordinal; a missing extra selects the first FitnessActivity
        // constant.
        m_fitnessActivity = FitnessActivity.values()[getIntent().getIntExtra(EXTRA_FITNESS_ACTIVITY, 0)];
        m_enterCardioActivityView = EnterCardioActivityView.getInstance(this);
        m_enterCardioActivityView.setActivity(m_fitnessActivity);
        setContentView(m_enterCardioActivityView);
        // Must be set before restoreState, because restoreState builds a workout whose distance
        // conversion depends on it.
        m_sys = AccountManager.getInstance().getExerciser().getMeasurementSystem();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        setGoalIndicator ();

        if (state != null) {
            // Runs last because it writes into the view created above.
            restoreState(state);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The custom action view set below takes all clicks and sends them to
        // handleAddActivityRequested; onOptionsItemSelected has no case for this item id.
        final MenuItem item = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "EMPTY");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setActionView(R.layout.done_option_item);
        View menuView = item.getActionView();
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAddActivityRequested();
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; every other item falls through to the superclass.
        boolean bRet=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Same slide-right transition as onBackPressed, so both ways of leaving look
                // alike.
                overridePendingTransition (R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
                bRet= true;
                break;
        }
        if (bRet==false) {
            bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition (R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
    }


    @Override
    public void onErrorMessageDialogPositiveButtonClicked ()
    {
        // The five field-level errors only need the user to correct a field, so focus moves there;
        // any other error sends the user back to AddActivityActivity, where
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance, this one
        // included.
        if ( (ErrorCode.PERFORMED_DURATION_EMPTY==m_errorCode) ||
                (ErrorCode.PERFORMED_DURATION_ABOVE_MAX==m_errorCode) ||
                (ErrorCode.PERFORMED_DURATION_BELOW_MIN==m_errorCode) ||
                (ErrorCode.PERFORMED_DISTANCE_OUT_OF_RANGE==m_errorCode)||
                (ErrorCode.PERFORMED_CALORIES_OUT_OF_RANGE==m_errorCode) ) {

            // The user needs to be redirected the fitness activity with the error selected for updating
            setFocus(m_errorCode);

        } else {
            // Return to add activity class
            Intent i = new Intent(this, AddActivityActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition (R.anim.zoom_and_fade_in_animation, 0);
        }
        // Cleared so onSaveInstanceState does not save the dismissed error and restoreState does
        // not show it again.
        m_errorCode = null;
    }

    @Override
    public void processAccountEvent (AccountEvent event)
    {
        // Events for other tasks are ignored, and so is every event once m_pendingRequestId is
        // null, since equals(null) is false.
        if (event.getTaskId().equals(m_pendingRequestId)) {
            AccountEvent.Type eventType = event.getType();

            if (eventType == AccountEvent.Type.PERFORMED_CARDIO_WORKOUT_CREATED) {
                // Clearing the id first stops a replay from processMissedAccountEvents from
                // handling the same result twice.
                m_pendingRequestId = null;
                if ( getIntent().getBooleanExtra(EXTRA_RETURN_TO_ADD_ACTIVITY_ON_SUCCESS, false) ) {
                    Intent i = new Intent(this, AddActivityActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition (R.anim.zoom_and_fade_in_animation, 0);
                } else {
                    finish();
                    overridePendingTransition (R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
                }
                // After a successful create, badge awards are fetched unless such a task is
                // already pending or active, which avoids duplicate requests.
                AccountManager accountMgr = AccountManager.getInstance();
                if (!accountMgr.containsPendingOrActiveTask(TaskType.RETRIEVE_PROGRESS_BADGE_AWARDS)) {
                    accountMgr.retrieveBadgeAwards();
                }

            } else if (eventType == AccountEvent.Type.CREATE_PERFORMED_CARDIO_WORKOUT_FAILED) {

                m_pendingRequestId = null;
                // The workout is saved before the error is shown so the entry is kept even though
                // the server create failed.
                PendingActivityPersistence.persistPendingActivity(this, m_pendingWorkout, m_fitnessActivity);
                hideProgress ();
                showErrorMessage (event.getErrorCode());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountManager accountMgr = AccountManager.getInstance();
        accountMgr.addListener(this);

        // Replays events only after registering, so a result that completed during the pause is
        // not missed.
        processMissedAccountEvents();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AccountManager accountMgr = AccountManager.getInstance();
        // Unregistering here means events arriving while paused are picked up by
        // processMissedAccountEvents on the next resume.
        accountMgr.removeListener(this);
    }

    @Override
    protected void onSaveInstanceState (Bundle outState)
    {
        saveState (outState);
    }

    private void saveState (Bundle state)
    {
        state.putString (BUNDLE_DURATION_KEY, m_enterCardioActivityView.getDuration());
        state.putString(BUNDLE_DISTANCE_KEY, m_enterCardioActivityView.getDistance());
        state.putString (BUNDLE_CALORIES_KEY, m_enterCardioActivityView.getCalories());
        if (null!=m_pendingRequestId) {
            state.putString(BUNDLE_PENDING_REQUEST, m_pendingRequestId.toString());
        }
        if (null!=m_errorCode) {
            // Restored with ErrorCode.values() indexing, so saving and restoring depend on the
            // same enum order.
            state.putInt(BUNDLE_CURRENT_ERROR, m_errorCode.ordinal());
        }
    }

    private void restoreState (Bundle state)
    {
        m_enterCardioActivityView.setDuration(state.getString(BUNDLE_DURATION_KEY));
        m_enterCardioActivityView.setDistance(state.getString(BUNDLE_DISTANCE_KEY));
        m_enterCardioActivityView.setCalories(state.getString(BUNDLE_CALORIES_KEY));
        // Rebuilds the pending workout from the restored text so a failure event arriving after
        // recreation still has a workout to persist.
        m_pendingWorkout = createPerformedWorkoutObject();

        if (state.containsKey(BUNDLE_PENDING_REQUEST)) {
            // A request was still outstanding, so the progress dialog is shown again; its result
            // arrives by listener or by the replay in onResume.
            m_pendingRequestId=UUID.fromString(state.getString(BUNDLE_PENDING_REQUEST, ""));
            showProgress();
        }
        if (state.containsKey(BUNDLE_CURRENT_ERROR)) {
            m_errorCode=ErrorCode.values()[state.getInt(BUNDLE_CURRENT_ERROR, 0)];
            // showErrorMessage skips the dialog when one with this error's tag is already showing.
            showErrorMessage(m_errorCode);
        }
    }

    private PerformedCardioWorkout createPerformedWorkoutObject ()
    {
        String strDuration = m_enterCardioActivityView.getDuration();
        String strDistance = m_enterCardioActivityView.getDistance();
        String strCalories = m_enterCardioActivityView.getCalories();

        // -1 marks an empty duration; after the multiplication below it becomes -60 and stays
        // negative, which validate reports as PERFORMED_DURATION_EMPTY.
        int duration = -1;
        float distance = 0.0f;
        int calories = 0;

        if (!strDuration.isEmpty()) {
            duration = Integer.parseInt(strDuration);
        }
        // Minutes become seconds, for example "45" gives 2700.
        duration *= 60;

        if (!strDistance.isEmpty()) {
            distance = Float.parseFloat(strDistance);
        }

        if (!strCalories.isEmpty()) {
            calories=Integer.parseInt(strCalories);
        }

        // Metric input goes through UnitConversions.kilometersToMiles, while US input is passed as
        // typed.
        if (MeasurementSystem.METRIC==m_sys) {
            distance=UnitConversions.kilometersToMiles(distance);
        }

        // An empty distance or calories field is sent as 0.
        return new PerformedCardioWorkout(m_fitnessActivity.getPrevaApiType(), duration, distance, calories);
    }

    private void handleAddActivityRequested ()
    {

        PerformedCardioWorkout workout = createPerformedWorkoutObject();
        ErrorCode errorCode = validate(workout);

        if (ErrorCode.SUCCESS==errorCode) {
            // The recent-activity entry is written for every valid submission, before the server
            // result is known.
            RecentActivityPersistence.persistRecentActivity(this, DateTime.now(), m_fitnessActivity);
            m_pendingWorkout = workout;
            AccountManager accountMgr = AccountManager.getInstance();
            // The returned id tags the account events that report this request's outcome.
            m_pendingRequestId=accountMgr.createPerformedCardioWorkout(workout);
            showProgress ();
        } else {
            showErrorMessage(errorCode);
        }
    }

    private ErrorCode validate(PerformedCardioWorkout workout)
    {
        ErrorCode errorCode = ErrorCode.SUCCESS;

        //----------------------------------------------------------------------------
        // Before bothering with the PerformedCardioWorkoutValidator. Check for a
        // duration value of -1, we can intercept that case.
        //----------------------------------------------------------------------------
        if (workout.getDuration() < 0) {
            // Any negative duration, including the -60 from an empty field, is reported here
            // without running the validator.
            errorCode = ErrorCode.PERFORMED_DURATION_EMPTY;
        } else {
            PerformedCardioWorkoutValidator validator = new PerformedCardioWorkoutValidator(workout);
            validator.validate();
            errorCode = validator.getErrorCode();
        }

        return errorCode;
    }

    private void showProgress ()
    {
        // Checking first avoids stacking a second progress dialog, for example when restoreState
        // runs while one is already showing.
        if (!ProgressDialogFragment.isShowing(getSupportFragmentManager())) {
            ProgressDialogFragment.showProgress(getSupportFragmentManager());
        }
    }

    private void hideProgress ()
    {
        ProgressDialogFragment.hideProgress(getSupportFragmentManager());
    }

    private void showErrorMessage (ErrorCode errorCode)
    {
        // If we are currently showing this error, don't do it again!
        if (!ErrorMessageDialogFragment.isShowing(getSupportFragmentManager(), errorCode.toString())) {
            // m_errorCode is set only when a dialog is actually shown; the dialog tag is the enum
            // name, so each code has at most one dialog.
            m_errorCode = errorCode;
            String errorMessage = null;
            switch (errorCode) {
                case PERFORMED_DURATION_EMPTY:
                    errorMessage = getString(R.string.please_enter_a_duration);
                    break;

                case PERFORMED_DURATION_ABOVE_MAX:
                    errorMessage = getString(R.string.please_enter_less_min);
                    // The literal "%1" in the string is replaced by the limit, giving for example
                    // "1667".
                    errorMessage = errorMessage.replace("%1", String.valueOf(m_maxDuration));
                    break;

                case PERFORMED_DURATION_BELOW_MIN:
                    errorMessage = getString(R.string.please_enter_duration_above_zero);
                    break;

                case PERFORMED_DISTANCE_OUT_OF_RANGE:
                {
                    // US units give the mile message with 1000; any other system gives the
                    // kilometre message with 1610.
                    boolean b_us = (MeasurementSystem.US == m_sys);
                    errorMessage = getString(b_us ? R.string.please_enter_less_mi : R.string.please_enter_less_km);
                    errorMessage = errorMessage.replace("%1", String.valueOf(b_us ? m_maxDistanceMi : m_maxDistanceKm));
                }
                break;

                case PERFORMED_CALORIES_OUT_OF_RANGE:
                    errorMessage = getString(R.string.please_enter_less_cal);
                    errorMessage = errorMessage.replace("%1", String.valueOf(m_maxCalories));
                    break;

                case PERFORMED_WORKOUT_TYPE_INVALID:
                    errorMessage = getString(R.string.There_was_an_error_communicating_with_the_Preva_servers);
                    break;

                // Every code not listed above, such as a server error, uses this message.
                default:
                    errorMessage = getString(R.string.error_communicating_with_preva_activity_saved);
                    break;
            }

            ErrorMessageDialogFragment.show(errorMessage, getSupportFragmentManager(), errorCode.toString());
        }
    }

    private void setFocus(ErrorCode errorCode)
    {
        // Other codes leave focus unchanged; the positive-button handler calls this only for the
        // five field-level codes.
        switch (errorCode) {
            case PERFORMED_DURATION_EMPTY:
            case PERFORMED_DURATION_ABOVE_MAX:
            case PERFORMED_DURATION_BELOW_MIN:
                m_enterCardioActivityView.setFocus(EnterCardioActivityView.FocusTarget.DURATION);
                break;
            case PERFORMED_DISTANCE_OUT_OF_RANGE:
                m_enterCardioActivityView.setFocus(EnterCardioActivityView.FocusTarget.DISTANCE);
                break;
            case PERFORMED_CALORIES_OUT_OF_RANGE:
                m_enterCardioActivityView.setFocus(EnterCardioActivityView.FocusTarget.CALORIES);
                break;
        }

    }

    private void setGoalIndicator ()
    {
        AccountManager accountMgr = AccountManager.getInstance();
        WeeklyFitnessGoal goal = accountMgr.getWeeklyFitnessGoal();
        // A null or invalid goal leaves the view with no goal indicator.
        if (goal != null && goal.isValid()) {
            switch (goal.getGoalType()) {
                case DURATION:  m_enterCardioActivityView.setGoalIndication(EnterCardioActivityView.GoalTarget.DURATION);
                    break;
                case DISTANCE:  m_enterCardioActivityView.setGoalIndication(EnterCardioActivityView.GoalTarget.DISTANCE);
                    break;
                case CALORIES:  m_enterCardioActivityView.setGoalIndication(EnterCardioActivityView.GoalTarget.CALORIES);
                    break;
            }
        }
    }

    private void processMissedAccountEvents()
    {
        if (null!=m_pendingRequestId) {
            AccountManager accountMgr = AccountManager.getInstance();
            TaskState state = accountMgr.getTaskState(m_pendingRequestId);
            // Only a completed task is replayed here; while the task is still running its events
            // arrive through the listener registered in onResume.
            if (TaskState.COMPLETED == state) {
                //-----------------------------------------------------------------------
                // This task completed while we weren't looking, process the events
                //-----------------------------------------------------------------------
                List<AccountEvent> events = accountMgr.getGeneratedEvents(m_pendingRequestId);
                for (AccountEvent event : events) {
                    // The first created or failed event clears m_pendingRequestId, so any later
                    // events in the list are ignored by the id check.
                    processAccountEvent(event);
                }
            }
        }
    }
}
