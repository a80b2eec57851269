/*
 * Lists workouts saved locally for a later upload. When the done action is tapped, it uploads them
 * one at a time through AccountManager. m_keys holds the persisted keys in the same order as the
 * rows in the view, and each upload takes the last one. When the matching created event arrives,
 * that row and its stored data are removed and the next upload begins. Once the list is empty, the
 * screen closes. A failed upload stops the chain and shows an error, and acknowledging that error
 * closes the screen. The pending task id and the shown error code survive recreation, and tasks
 * that finished while the screen was paused are replayed on resume.
 */
package com.pelvidor.app.activities;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.TaskState;
import com.pelvidor.api.TaskType;
import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.ErrorMessageDialogFragment;
import com.pelvidor.app.fragments.ProgressDialogFragment;
import com.pelvidor.app.utils.PendingActivityPersistence;
import com.pelvidor.app.utils.TimeUtils;
import com.pelvidor.app.views.PendingActivitiesActivityView;
import com.pelvidor.app.views.PendingActivityView;

import java.text.DateFormat;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Activity that displays a set of activities that were saved for future retry.
 *
 */
public class PendingActivitiesActivity extends PrevaFragmentActivity implements AccountEventListener, ErrorMessageDialogFragment.OnClickListener, PendingActivityView.PendingActivityViewListener {
	private static final String BUNDLE_PENDING_REQUEST = "PendingRequest";
	private static final String BUNDLE_CURRENT_ERROR = "CurrentErrorCode";
	
	private PendingActivitiesActivityView m_pendingActivitiesActivityView;
	/**
	 * Kept parallel to the rows: index i is the key of the i-th row added, which
	 * deletePendingActivity(int) relies on.
	 */
	private List<String> m_keys;
    /**
     * Id of the upload in flight, or null; only events with this id advance the chain.
     */
    private UUID m_pendingRequestId;
    /**
     * Error whose dialog is currently shown; it is saved so the dialog can be shown again after
     * recreation.
     */
    private ErrorCode m_currentErrorCode;
    
	/*
	 * Activity lifecycle.
	 */
	@Override
	protected void onCreation(Bundle savedInstanceState) {
		// Required by PrevaFragmentActivity, which throws if this super call is skipped.
		super.onCreation(savedInstanceState);
		
    	m_pendingActivitiesActivityView = PendingActivitiesActivityView.getInstance(this);
    	setContentView(m_pendingActivitiesActivityView);
    	
        // Adjust the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
		// Make sure we don't list items older than the start of last Monday.
        PendingActivityPersistence.removeOldPendingActivities(this, TimeUtils.lastMondayStartOfDay());
		
		// Show all the pending activities.
		insertAllPendingActivities();
		
        // Restored after the rows are rebuilt, so any progress or error dialog shows over the full
        // list.
        if (savedInstanceState != null) {
        	restoreState(savedInstanceState);
        }
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, 2, Menu.NONE, "EMPTY");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Taps go to the action view's own click listener rather than to onOptionsItemSelected.
        item.setActionView(R.layout.done_option_item);
        View menuItemView = item.getActionView();
        menuItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// An unreadable entry is handled synchronously through handleInvalidActivity,
            	// which may delete entries and even finish the screen before this returns.
            	sendNextPendingActivity();
            	// Progress shows only for a request on its way; with no entries left none starts.
            	if (m_pendingRequestId != null) {
            		// When the last entry was invalid and got removed, no id remains and no
            		// progress dialog is shown.
            		showProgress();
            	}
            }
        });
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		if (item.getItemId() == android.R.id.home) {
			// Return to the parent activity.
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
		// Back always leaves, with the same slide animation as the home button.
		finish();
    	overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
	}
	
	/*
	 * PendingActivityView.Listener
	 */
	@Override
	public void deletePendingActivityRequested(PendingActivityView pendingActivityView) {
		deletePendingActivity(pendingActivityView);
	}

	/**
	 * Add each pending activity detected in persistence to the view.
	 */
	private void insertAllPendingActivities() {
		// Get all pending activity keys.
		m_keys = PendingActivityPersistence.getPendingActivityKeys(this);
		
		// Reverse the key list so that we can send them in chronological order.
		Collections.reverse(m_keys);
		
		for (int i = 0; i < m_keys.size(); i++) {
			FitnessActivity fitnessActivity = PendingActivityPersistence.getPendingActivityFitnessActivity(this, m_keys.get(i));
			String activityName;
			if (fitnessActivity != null) {
				activityName = getString(fitnessActivity.getId());
			} else {
				activityName = "--";
			}
			
			// The current time is shown when no stored workout can be read.
			DateTime dateTime = DateTime.now();
			String valueAndUnits = "?";
			// A null activity type skips this branch and falls into the minutes branch below.
			// Types other than cardio and strength keep "?" and the current time.
			if (fitnessActivity != null && fitnessActivity.getType() != FitnessActivity.Type.CARDIO) {
				if (fitnessActivity.getType() == FitnessActivity.Type.STRENGTH) {
					PerformedWorkout activity = PendingActivityPersistence.retrievePendingActivity(this, m_keys.get(i));
					int value = 0;
					if (activity != null) {
						value = activity.getSets().length;
					}
					// The plural form is chosen by the set count, and its %d placeholder is
					// replaced by hand; for example, 3 sets picks the plural form for 3 and
					// inserts "3".
					valueAndUnits = getResources().getQuantityString(R.plurals.quantity_of_sets_with_units, value);
					valueAndUnits = valueAndUnits.replace("%d", String.valueOf(value));
					if (activity != null) {
						dateTime = activity.getTimestamp();
					}
				}
			} else {
				PerformedWorkout activity = PendingActivityPersistence.retrievePendingActivity(this, m_keys.get(i));
				int value = 0;
				if (activity != null) {
					// Integer division truncates, so a duration of 150 becomes 2 minutes.
					value = activity.getDuration() / 60;
				}
				valueAndUnits = getResources().getQuantityString(R.plurals.quantity_of_minutes_with_short_units, value);
				valueAndUnits = valueAndUnits.replace("%d", String.valueOf(value));
				if (activity != null) {
					dateTime = activity.getTimestamp();
				}
			}
			
			// Format the date, prefixed with the short day of the week.
			DateFormat df = android.text.format.DateFormat.getDateFormat(this);
			String dateStr = df.format(dateTime.toDate());
			// Short day name followed by two spaces, placed before the locale's date format.
			DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE  ");
			String dayStr = fmt.print(dateTime);
			String date = dayStr + dateStr;
			
			// Set views.
			PendingActivityView newPendingActivityView = PendingActivityView.getInstance(this);
			newPendingActivityView.setListener(this);
			newPendingActivityView.setActivityText(activityName);
			newPendingActivityView.setDateText(date);
			newPendingActivityView.setValueAndUnitsText(valueAndUnits);
			
			// Rows are appended in m_keys order, which keeps the two lists aligned.
			m_pendingActivitiesActivityView.addPendingActivity(newPendingActivityView);
		}
	}
	
	/**
	 * Deletes a pending activity view and any persisted information relative to it.  
	 * @param pendingActivityView View to remove.
	 */
	private void deletePendingActivity(PendingActivityView pendingActivityView) {
		int index = m_pendingActivitiesActivityView.indexOfPendingActivity(pendingActivityView);
		deletePendingActivity(index);
	}

	/**
	 * Deletes a pending activity view and any persisted information relative to it.  
	 * @param index Index of entry to remove.
	 */
	private void deletePendingActivity(int index) {
		// Remove view.
		m_pendingActivitiesActivityView.removePendingActivity(index);
		// Remove from persistence.
		PendingActivityPersistence.removePendingActivity(this, m_keys.get(index));
		// Remove from local key list.
		m_keys.remove(index);
	}
	
	private void deleteLastSentPendingActivity() {
		if (m_keys.size() > 0) {
			// The last position is always the entry sent most recently, because
			// sendNextPendingActivity takes its key from the same end.
			deletePendingActivity(m_keys.size() - 1);
		}
	}
	
	/**
	 * Sends the last activity on the list.
	 */
	private void sendNextPendingActivity() {
		// Retrieve data.
		if (m_keys.size() > 0) {
			// The last key is sent first; this matches the row removed by
			// deleteLastSentPendingActivity on success.
			String key = m_keys.get(m_keys.size() - 1);
			FitnessActivity fitnessActivity = PendingActivityPersistence.getPendingActivityFitnessActivity(this, key);
			if (fitnessActivity == null) {
				handleInvalidActivity();
				return;
			}

			// Create performed activity.
			if (fitnessActivity.getType() == FitnessActivity.Type.CARDIO) {
				PerformedCardioWorkout activity = (PerformedCardioWorkout) PendingActivityPersistence.retrievePendingActivity(this, key);
				if (activity == null) {
					handleInvalidActivity();
				} else {
	                AccountManager accountManager = AccountManager.getInstance();
	                m_pendingRequestId = accountManager.createPerformedCardioWorkout(activity);
				}
			} else if (fitnessActivity.getType() == FitnessActivity.Type.STRENGTH) {
				PerformedStrengthWorkout activity = (PerformedStrengthWorkout) PendingActivityPersistence.retrievePendingActivity(this, key);
				if (activity == null) {
					handleInvalidActivity();
				} else {
	                AccountManager accountManager = AccountManager.getInstance();
	                m_pendingRequestId = accountManager.createPerformedStrengthWorkout(activity);
				}
			} else {
				handleInvalidActivity();
			}
		}
	}
	
	private void handleInvalidActivity() {
		// Invalid activity. Force event.
		m_pendingRequestId = UUID.randomUUID();
		AccountEvent event = new AccountEvent(AccountEvent.Type.PERFORMED_CARDIO_WORKOUT_CREATED, m_pendingRequestId);
		processAccountEvent(event);
	}

	/*
	 * ErrorMessageDialog.Listener
	 */
	@Override
	public void onErrorMessageDialogPositiveButtonClicked() {
		// The user acknowledged the error; leave the screen without retrying.
		m_currentErrorCode = null;
		// The error is cleared so that it is not saved again while the screen is closing.
		finish();
        overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
	}
	
	/*
	 * AccountEvent.Listener
	 */
	@Override
	public void processAccountEvent(AccountEvent event) {
        // Look for the task that we created.
        if (event.getTaskId().equals(m_pendingRequestId)) {
        	AccountEvent.Type eventType = event.getType();
        	if (eventType == AccountEvent.Type.PERFORMED_CARDIO_WORKOUT_CREATED || eventType == AccountEvent.Type.PERFORMED_STRENGTH_WORKOUT_CREATED) {
            	// Cleared before the next send, because sendNextPendingActivity assigns a new id,
            	// or none when nothing is left.
            	m_pendingRequestId = null;
            	deleteLastSentPendingActivity();
            	if (m_keys.size() > 0) {
        			// Send next one automatically.
        			sendNextPendingActivity();
        			// showProgress checks whether the dialog is already showing, so calling it
        			// between chained uploads does not stack dialogs.
        			showProgress();
            	} else {
            		finish();
                	overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
            	}
            	
            	// Make sure we update badges in case one of the activities triggers a new one.
            	AccountManager accountManager = AccountManager.getInstance();
    			// Check if there is a pending retrieve badge awards already.
    			if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PROGRESS_BADGE_AWARDS)) {
    				accountManager.retrieveBadgeAwards();
    			}
        	} else if (eventType == AccountEvent.Type.CREATE_PERFORMED_CARDIO_WORKOUT_FAILED || eventType == AccountEvent.Type.CREATE_PERFORMED_STRENGTH_WORKOUT_FAILED) {
            	// The failed entry stays in both the list and persistence, so it can be retried on
            	// a later visit.
            	m_pendingRequestId = null;
    			hideProgress();
        		showErrorMessage(event.getErrorCode());
        	}
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	saveState(outState);
    }

    private void saveState(Bundle state) {
    	if (m_pendingRequestId != null) {
    		state.putString(BUNDLE_PENDING_REQUEST, m_pendingRequestId.toString());
    	}
    	if (m_currentErrorCode != null) {
    		// Stored by ordinal; restoreState indexes ErrorCode.values() with it, so the enum's
    		// order must stay the same across save and restore.
    		state.putInt(BUNDLE_CURRENT_ERROR, m_currentErrorCode.ordinal());
    	}
    }

    private void restoreState(Bundle state) {
    	if (state.containsKey(BUNDLE_PENDING_REQUEST)) {
    		m_pendingRequestId = UUID.fromString(state.getString(BUNDLE_PENDING_REQUEST, ""));
    		// The fragment manager may already have restored the dialog; showProgress only adds
    		// one when none is showing.
    		showProgress();
    	}
    	if (state.containsKey(BUNDLE_CURRENT_ERROR)) {
    		m_currentErrorCode = ErrorCode.values()[state.getInt(BUNDLE_CURRENT_ERROR, 0)];
    		// showErrorMessage checks for a dialog tagged with this code first, so a restored
    		// dialog is not duplicated.
    		showErrorMessage(m_currentErrorCode);
    	}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
    	// Subscribe to account events.
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.addListener(this);
		
		// Covers an upload that completed while the listener was removed; without this the chain
		// would stall until the next tap.
		processMissedAccountEvents();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unsubscribe to account events.
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.removeListener(this);
	}
	
	/**
	 * Process any registered event that we may not have processed because this activity was
	 * paused.
	 */
    private void processMissedAccountEvents() {
        if (m_pendingRequestId != null) {
            AccountManager accountManager = AccountManager.getInstance();
            TaskState state = accountManager.getTaskState(m_pendingRequestId);
            if (state == TaskState.COMPLETED) {
                // Simulate each event.
                List<AccountEvent> events = accountManager.getGeneratedEvents(m_pendingRequestId);
                // processAccountEvent may start the next upload and replace m_pendingRequestId, so
                // later events in this list for the old id are ignored.
                for (AccountEvent event : events) {
                    processAccountEvent(event);
                }
            }
        }
    }
    
	/*
	 * Utilities.
	 */
	private void showProgress() {
		if (!ProgressDialogFragment.isShowing(getSupportFragmentManager())) {
			ProgressDialogFragment.showProgress(getSupportFragmentManager());
		}
	}
	
	private void hideProgress() {
		ProgressDialogFragment.hideProgress(getSupportFragmentManager());
	}
	
	/**
	 * Error message dialog.
	 */
	private void showErrorMessage(ErrorCode errorCode) {
		// The dialog is tagged with the error code's name, so at most one dialog per code is
		// shown.
		if (!ErrorMessageDialogFragment.isShowing(getSupportFragmentManager(), errorCode.toString())) {
	    	m_currentErrorCode = errorCode;

	    	// Compose a string appropriate to the error.
			String message;
			// Every code currently takes the default branch and gets the same "activity saved"
			// message.
			switch (errorCode) {
			default:
				message = getString(R.string.error_communicating_with_preva_activity_saved);
				break;
			}

			ErrorMessageDialogFragment.show(message, getSupportFragmentManager(), errorCode.toString());
    	}
	}
}
