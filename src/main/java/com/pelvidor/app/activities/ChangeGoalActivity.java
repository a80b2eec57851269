package com.pelvidor.app.activities;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.TaskState;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.validators.WeeklyFitnessGoalValidator;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.ErrorMessageDialogFragment;
import com.pelvidor.app.fragments.ProgressDialogFragment;
import com.pelvidor.app.views.ChangeGoalView;

import java.util.List;
import java.util.UUID;

public class ChangeGoalActivity extends PrevaFragmentActivity implements AccountEventListener, ErrorMessageDialogFragment.OnClickListener {
	UUID m_createGoalTaskId = null;
	ChangeGoalView m_changeGoalView;

	@Override
	protected void onCreation(Bundle savedInstanceState) {
		super.onCreation(savedInstanceState);
		m_changeGoalView = ChangeGoalView.getInstance(this);
		setContentView(m_changeGoalView);

		// Initialize fields based on the account singleton.
		AccountManager accountManager = AccountManager.getInstance();

		// Initialize fields based on the current settings.
		m_changeGoalView.setMeasurementSystem(accountManager.getMeasurementSystem());
		final WeeklyFitnessGoal goal = accountManager.getWeeklyFitnessGoal();

		// A null or invalid goal opens the screen in creation mode with defaults.
		if ((goal != null) && goal.isValid()) {
			m_changeGoalView.updateFields(goal);
		}
		else {
			initializeForGoalCreation();
		}

		// Enable up navigation.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void initializeForGoalCreation() {
		setTitle(getString(R.string.Set_Goal));

		// Set default values
		final WeeklyFitnessGoal goal = new WeeklyFitnessGoal();
		goal.setGoalType(WeeklyFitnessGoal.GoalType.CALORIES);
		// 350 calories lies inside the 100 to 1000 range reported by getErrorString.
		goal.setWorkoutTarget(350.0);
		goal.setNumberOfWorkouts(3);
		goal.setFocusType(WeeklyFitnessGoal.FocusType.LOSE_WEIGHT);

		m_changeGoalView.updateFields(goal);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clicks on a custom action view reach the view's own listener, not onOptionsItemSelected,
		// so "EMPTY" and id 2 are never seen.
		final MenuItem menuItem = menu.add(Menu.NONE, 2, Menu.NONE, "EMPTY");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setActionView(R.layout.done_option_item);
		View view = menuItem.getActionView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleUpdateGoalRequested();
			}
		});

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Register for account state notifications.
		final AccountManager accountManager = AccountManager.getInstance();
		accountManager.addListener(this);
		// The listener is removed in onPause, so events raised while paused never arrive. This
		// call replays them after re-registering. A duplicate delivery is harmless because the
		// first match clears m_createGoalTaskId.
		processMissedAccountEvents();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregister for account state notifications.
		final AccountManager accountManager = AccountManager.getInstance();
		accountManager.removeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		// Handle the back navigation action.
		if (item.getItemId() == android.R.id.home) {
			finish();
			consumed = true;
		}

		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	private void handleUpdateGoalRequested() {
		final WeeklyFitnessGoal goal = m_changeGoalView.getWeeklyFitnessGoal();

		// Validate the goal.
		final AccountManager accountManager = AccountManager.getInstance();
		// The same measurement system drives validation and the message, so the reported limit is
		// in the units that were checked.
		final MeasurementSystem measurementSystem = accountManager.getExerciser().getMeasurementSystem();
		final WeeklyFitnessGoalValidator validator = new WeeklyFitnessGoalValidator(goal, measurementSystem);
		if (validator.validate()) {
			// Create the goal.
			m_createGoalTaskId = accountManager.createWeeklyFitnessGoal(goal);
			ProgressDialogFragment.showProgress(getSupportFragmentManager());
		}
		else {
			final ErrorCode errorCode = validator.getErrorCode();

			// Display an error message.
			final String errorString = getErrorString(goal.getGoalType(), errorCode, measurementSystem);
			ErrorMessageDialogFragment.show(errorString, getSupportFragmentManager(), "errorMessage");
		}
	}

	@Override
	public void processAccountEvent(AccountEvent event) {
		// Determine whether this is a create goal request.
		if (event.getTaskId().equals(m_createGoalTaskId)) {
			m_createGoalTaskId = null;

			// Hide any progress display.
			ProgressDialogFragment.hideProgress(getSupportFragmentManager());

			// Determine whether the request failed or succeeded.
			final AccountEvent.Type eventType = event.getType();
			// Any other event type for this task only hides the progress dialog and leaves the
			// form open.
			if (eventType == AccountEvent.Type.WEEKLY_FITNESS_GOAL_CREATION_FAILED) {

				// Get the error.
				final ErrorCode errorCode = event.getErrorCode();
				if (errorCode == ErrorCode.UNKNOWN_HOST) {
					String errorMessage = getString(R.string.goal_cannot_be_saved_due_to_inexistent_network_connection);
					ErrorMessageDialogFragment.show(errorMessage, getSupportFragmentManager(), "errorMessage");
				}
				else {
					// Otherwise, the error message is generic.
					String errorMessage = getString(R.string.error_communicating_with_preva_try_again_later);
					ErrorMessageDialogFragment.show(errorMessage, getSupportFragmentManager(), "errorMessage");
				}
			}
			else if (eventType == AccountEvent.Type.WEEKLY_FITNESS_GOAL_CREATED) {
				// Finish this activity.
				finish();
			}
		}
	}

	/**
	 * Dismissing the error leaves the form open so the values can be corrected.
	 */
	@Override 
	public void onErrorMessageDialogPositiveButtonClicked() {
		// Nothing to do here.
	}

	/**
	 * Returns an empty string unless errorCode is one of the two limit errors. The limits are
	 * written out here, not read from the validator, so they must change together. Example:
	 * DISTANCE, US, VALUE_GREATER_THAN_MAXIMUM gives "50.0" with the miles string.
	 */
	private String getErrorString(WeeklyFitnessGoal.GoalType goalType, ErrorCode errorCode, MeasurementSystem measurementSystem) {
		String errorString;
		String unitsString = "";
		String valueString = "";

		// Determine the string to report the units and values.
		if (goalType == WeeklyFitnessGoal.GoalType.CALORIES) {
			unitsString = getString(R.string.calories);
			if (errorCode == ErrorCode.VALUE_LESS_THAN_MINIMUM) {
				// Integer formatting shows "100" here, while the distance limits use Double and
				// show "1.0".
				valueString = Integer.toString(100);
			}
			else if (errorCode == ErrorCode.VALUE_GREATER_THAN_MAXIMUM) {
				valueString = Integer.toString(1000);
			}
		}
		else if (goalType == WeeklyFitnessGoal.GoalType.DURATION) {
			unitsString = getString(R.string.minutes);
			if (errorCode == ErrorCode.VALUE_LESS_THAN_MINIMUM) {
				valueString = Integer.toString(10);
			}
			else if (errorCode == ErrorCode.VALUE_GREATER_THAN_MAXIMUM) {
				valueString = Integer.toString(120);
			}
		}
		else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
			if (measurementSystem == MeasurementSystem.US) {
				unitsString = getString(R.string.miles);
				if (errorCode == ErrorCode.VALUE_LESS_THAN_MINIMUM) {
					valueString = Double.toString(1.0);
				}
				else if (errorCode == ErrorCode.VALUE_GREATER_THAN_MAXIMUM) {
					valueString = Double.toString(50.0);
				}
			}
			else {
				unitsString = getString(R.string.kilometers);
				if (errorCode == ErrorCode.VALUE_LESS_THAN_MINIMUM) {
					valueString = Double.toString(1.0);
				}
				else if (errorCode == ErrorCode.VALUE_GREATER_THAN_MAXIMUM) {
					valueString = Double.toString(80.0);
				}
			}
		}

		// Compose the string to report the error.
		errorString = "";
		if (errorCode == ErrorCode.VALUE_LESS_THAN_MINIMUM) {
			errorString = getString(R.string.select_a_target_greater_than_the_minimum_limit, valueString, unitsString);
		}
		else if (errorCode == ErrorCode.VALUE_GREATER_THAN_MAXIMUM) {
			errorString = getString(R.string.select_a_target_less_than_the_maximum_limit, valueString, unitsString);
		}

		return errorString;
	}

    /**
     * Following a suspend event, the state of each pending account task
     * is queried. Tasks that have completed while the app is suspended
     * will cause missed account events to be generated. This method
     * validates that any such task state is represented in the UI.
     */
    private void processMissedAccountEvents() {
    	if ((m_createGoalTaskId != null)) {

            // Determine if this task has completed.
            final AccountManager accountManager = AccountManager.getInstance();
            final TaskState taskState = accountManager.getTaskState(m_createGoalTaskId);
            // Only completed tasks are replayed. A task still running reports through the listener
            // registered just before this call.
            if (taskState == TaskState.COMPLETED) {

            	// Retrieve any pending events and allow normal event
            	// processing to complete any task-specific actions.
            	final List<AccountEvent> events = accountManager.getGeneratedEvents(m_createGoalTaskId);
            	for (AccountEvent event : events) {
            		// The first matching event clears m_createGoalTaskId, so any later events in
            		// the list are ignored.
            		processAccountEvent(event);
            	}
            }
    	}
     }
}
