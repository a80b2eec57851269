/*
 * Drives a status card showing progress toward a weekly fitness goal, measured in calories,
 * duration or distance. onActivate restores the last drawn compass and on-track values from a
 * Bundle and clears the compass on the first view of a new Monday–Sunday week. It then asks the
 * shared AccountManager for fresh progress and workouts and subscribes to its events. Each
 * relevant event re-runs updateViewState, which reads the goal, progress and this week's workouts
 * and pushes converted numbers into ThisWeekView. onDeactivate writes the fields back to the
 * Bundle and unsubscribes.
 */
package com.pelvidor.app.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.GoalUtils;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.TaskType;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.WeeklyFitnessProgress;
import com.pelvidor.app.activities.ChangeGoalActivity;
import com.pelvidor.app.activities.WeeklyAchievementsActivity;
import com.pelvidor.app.fragments.StatusCardFragment;
import com.pelvidor.app.utils.FormatingUtils;
import com.pelvidor.app.utils.GoalCompassPersistence;
import com.pelvidor.app.utils.UnitConversions;
import com.pelvidor.app.views.ThisWeekView;
import com.pelvidor.app.widgets.DailyDotsView;
import com.pelvidor.app.widgets.ThisWeekView.GoalCompass;
import com.pelvidor.app.widgets.ThisWeekView.GoalCompassBackground;
import com.pelvidor.app.widgets.ThisWeekView.OnTrackOffTrackView;

import android.icu.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class ThisWeekController extends StatusCardController implements AccountEventListener, DailyDotsView.ViewListener{
	
	private static final String ON_TRACK_OFF_TRACK_DELTA_BUNDLE_KEY = "OnTrackOffTrackDelta";
	private static final String ON_TRACK_OFF_TRACK_STATE_BUNDLE_KEY = "OnTrackOffTrackState";
	/**
	 * Last delta and state drawn on the on-track view, kept so the next update can tell whether
	 * the state changed and so they survive a Bundle round trip.
	 */
	private double m_onTrackOffTrackDelta = 0;
	private OnTrackOffTrackView.State m_onTrackOffTrackState;
	
	private static final String GOAL_COMPASS_TARGET_BUNDLE_KEY = "GoalCompassTarget";
	private static final String GOAL_COMPASS_DEFICIT_BUNDLE_KEY = "GoalCompassDeficit";
	private static final String GOAL_COMPASS_PROGRESS_BUNDLE_KEY = "GoalCompassProgress";
	
	private ThisWeekView m_thisWeekView = null;
	/**
	 * Last values drawn on the goal compass, in percent of the weekly target; saved to and
	 * restored from the Bundle with the keys above.
	 */
	private double m_goalCompassTarget = 0;
	private double m_goalCompassDeficit = 0;
	private double m_goalCompassProgress = 0;
	
	public ThisWeekController(StatusCardFragment parent) {
		super(parent);
		m_onTrackOffTrackDelta = 0;
		m_onTrackOffTrackState = OnTrackOffTrackView.State.ON_TRACK;
	}
	
	@Override
	public View getView() {
		// The view is built lazily here and nowhere else, so getView must have been called before
		// onActivate, whose helpers dereference m_thisWeekView.
		if(m_thisWeekView == null) {
			initializeView();
		}
		return m_thisWeekView;
	}
	
	@Override
	public void onActivate(Bundle bundle) {
		super.onActivate(bundle);
		// Each import runs before its matching set call, so the view shows the saved values before
		// any fresh data arrives.
		importGoalCompassValues(bundle);
		setGoalCompassValues();
		importOnTrackOffTrackValues(bundle);
		setOnTrackOffTrackValues();
		setPopupMenuButtonVisibility();
		// The compass is cleared only on the first activation in a new week; the date is then
		// stamped, so later activations that week keep the restored values.
		if(!hasGoalCompassBeenViewedThisWeek()) {
			resetGoalCompass();
		}
		setGoalCompassLastViewedDateToNow();
		updateViewState();
		AccountManager accountManager = AccountManager.getInstance();
		// A retrieval is queued only when one isn't already pending or running, so reactivating
		// the card doesn't stack duplicate requests.
		if(! accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_FITNESS_PROGRESS))
			accountManager.retrieveFitnessProgress();
		if(! accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PERFORMED_WORKOUTS))
			accountManager.retrievePerformedWorkouts();
		// The listener is added after the requests are queued and removed again in onDeactivate.
		accountManager.addListener(this);
	}
	
	@Override
	public void onDeactivate(Bundle bundle) {
		super.onDeactivate(bundle);
		// Export happens before the listener is removed, saving the values last drawn by
		// updateViewState.
		exportGoalCompassValues(bundle);
		exportOnTrackOffTrackValues(bundle);
		AccountManager accountManager = AccountManager.getInstance();
		accountManager.removeListener(this);
	}
	
	@Override
	public void processAccountEvent(AccountEvent event) {
		// Menu visibility is refreshed for every event; the view is rebuilt only for the four
		// goal, progress and workout event types below.
		setPopupMenuButtonVisibility();
		AccountEvent.Type eventType = event.getType();
		if(eventType == AccountEvent.Type.WEEKLY_FITNESS_GOAL_CREATED ||
				eventType == AccountEvent.Type.WEEKLY_FITNESS_GOAL_UPDATED ||
				eventType == AccountEvent.Type.WEEKLY_FITNESS_PROGRESS_UPDATED ||
				eventType == AccountEvent.Type.PERFORMED_WORKOUTS_UPDATED) {
			updateViewState();
		}
	}
	
	private void setPopupMenuButtonVisibility() {
		WeeklyFitnessGoal goal = 
				AccountManager.getInstance().getWeeklyFitnessGoal();
		// The popup menu is shown only when a valid goal exists.
		setPopupMenuButtonVisibility(goal != null && goal.isValid());
	}//setPopupMenuButtonVisibility
	
	private boolean hasGoalCompassBeenViewedThisWeek() {
		boolean viewedThisWeek = false;
		// Joda weeks run Monday to Sunday, so these two calls give the bounds of the current week,
		// both inclusive in the comparisons below.
		LocalDate endOfWeek = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);
		LocalDate startOfWeek = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);
		LocalDate lastViewedDate = 
			GoalCompassPersistence.getLastViewedDate(getContext());
		if(lastViewedDate.compareTo(startOfWeek) >= 0 &&
				lastViewedDate.compareTo(endOfWeek) <= 0) {
			viewedThisWeek = true;
		}
		return viewedThisWeek;
	}//hasGoalCompassBeenViewedThisWeek
	
	private void setGoalCompassLastViewedDateToNow() {
		GoalCompassPersistence.setLastViewedDate(getContext(), LocalDate.now());
	}
	
	@Override
	public void onDailyDotsClicked() {
		// Today's date is passed as its ISO string (for example 2024-03-05 style yyyy-MM-dd) under
		// "Date"; nothing is started when the activity reports no data for it.
		LocalDate now = LocalDate.now();
		if(WeeklyAchievementsActivity.hasDataForDate(now)) {
			Bundle bundle = new Bundle();
			bundle.putString("Date", now.toString());
			Intent intent = new Intent(getContext(), 
					WeeklyAchievementsActivity.class);
			intent.putExtra("WeeklyAchievementsBundle", bundle);
			startActivity(intent);
		}
	}
	
	private void initializeView() {
		m_thisWeekView = ThisWeekView.getInstance(getContext());
		// The only callback wired here opens the goal-changing screen when the view asks for a
		// goal to be set.
		m_thisWeekView.setViewListener(new ThisWeekView.ViewListener() {
			@Override
			public void setGoalRequested() {
				Intent intent = 
						new Intent(getContext(), 
								ChangeGoalActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void updateViewState() {
		WeeklyFitnessGoal goal = 
			AccountManager.getInstance().getWeeklyFitnessGoal();
		WeeklyFitnessProgress progress = 
			AccountManager.getInstance().getWeeklyFitnessProgress();
		
		LocalDate endDate = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);
		LocalDate startDate = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);
		// Workouts are fetched for the whole current week; an empty list hides the on-track view
		// in updateOnTrackOffTrackView.
		List<PerformedWorkout> performedWorkouts = 
				AccountManager.getInstance().getPerformedWorkouts(startDate, endDate);
		
		if(goal != null && goal.isValid()) {
			m_thisWeekView.setViewState(ThisWeekView.ViewState.GOAL_SUMMARY);
			// Progress from an earlier week, or none at all, is replaced with a freshly
			// constructed WeeklyFitnessProgress, so last week's figures are never drawn against
			// this week's goal.
			if(progress == null || !isWeeklyFitnessProgressCurrent(progress)) {
				progress = new WeeklyFitnessProgress();
			}//if
			updateDaysLeft();
			updateTarget(goal);
			updateOnTrackOffTrackView(goal, progress, performedWorkouts);
			DailyDotsView dailyDotsView = m_thisWeekView.getDailyDotsView();
			dailyDotsView.updateForCurrentDayOfWeek();
			dailyDotsView.updateForProgressMadeTodayTowardsGoal(goal, progress);
			dailyDotsView.updateForPerformedWorkouts(performedWorkouts);
			dailyDotsView.setViewListener(this);
			// The compass updates read and overwrite the m_goalCompass fields, so they must run
			// after resetGoalCompass and setGoalCompassValues in onActivate.
			updateGoalCompassMetricState(goal, progress);
			updateGoalCompassStatusText(goal, progress);
			updateGoalCompassActualMarker(goal, progress);
			updateGoalCompassTarget(goal, progress);
			updateGoalCompassProgress(goal, progress);
			updateGoalCompassDeficit(goal, progress);
			updateAmountRemaining(goal, progress);
			updateCompletedDays(goal, progress);
		}else{
			m_thisWeekView.setViewState(ThisWeekView.ViewState.NO_GOAL);
		}//if
	}//updateViewState
	
	/**
	 * True when the progress date falls between this week's Monday and Sunday inclusive; getDate
	 * must not return null.
	 */
	public boolean isWeeklyFitnessProgressCurrent(WeeklyFitnessProgress progress) {
		LocalDate endDate = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);
		LocalDate startDate = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);
		return progress.getDate().compareTo(startDate) >=0 && 
				progress.getDate().compareTo(endDate) <= 0;
	//isWeeklyFitnessProgressCurrent
	}
	
	private void updateDaysLeft() {
		// Days left counts whole days after today until Sunday: Monday gives 6, Sunday gives 0.
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int daysLeft = 6;
		if(dayOfWeek == Calendar.MONDAY){
			daysLeft = 6;
		}else if(dayOfWeek == Calendar.TUESDAY){
			daysLeft = 5;
		}else if(dayOfWeek == Calendar.WEDNESDAY){
			daysLeft = 4;
		}else if(dayOfWeek == Calendar.THURSDAY){
			daysLeft = 3;
		}else if(dayOfWeek == Calendar.FRIDAY){
			daysLeft = 2;
		}else if(dayOfWeek == Calendar.SATURDAY){
			daysLeft = 1;
		}else if(dayOfWeek == Calendar.SUNDAY){
			daysLeft = 0;
		}//if
		m_thisWeekView.setDaysLeft(daysLeft);
	}//updateDaysLeft
	
	private void updateAmountRemaining(WeeklyFitnessGoal goal, 
			WeeklyFitnessProgress progress) {
		double amountRemaining = 0.0;
		if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.CALORIES) {
			// Calories are floored, so 120.7 left shows as 120.
			amountRemaining = Math.floor((goal.getWeeklyTarget() - 
				progress.getCompletedCalories() - progress.getEnergyInProgress()));
		}else if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.DURATION) {
			//Convert remaining time from seconds to minutes.
			amountRemaining = Math.ceil((goal.getWeeklyTarget() - 
				progress.getCompletedDuration() - progress.getDurationInProgress()) / 60.0);
		}else if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.DISTANCE) {
			// Distance is held in miles and converted only for metric users.
			amountRemaining = goal.getWeeklyTarget() - 
				progress.getCompletedDistance() - progress.getDistanceInProgress();
			if(AccountManager.getInstance().getMeasurementSystem() == MeasurementSystem.METRIC){
				amountRemaining = UnitConversions.milesToKilometers((float)amountRemaining);
			}//if
			// Values above 99.99 are rounded to one decimal: 123.46 becomes 1234.6, rounds to
			// 1235, then 123.5.
			if(amountRemaining > 99.99) {
				amountRemaining = Math.round(amountRemaining * 10) / 10.0;
			}
		}//if
		// Overshooting the goal gives a negative remainder, which is shown as 0.
		if(amountRemaining > 0.0) {
			m_thisWeekView.setAmountRemaining(amountRemaining);
		}else{
			m_thisWeekView.setAmountRemaining(0.0);
		}//if
	}//updateAmountRemaining
	
	private void updateTarget(WeeklyFitnessGoal goal) {
		double target = goal.getWorkoutTarget();
		if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.CALORIES) {
			// Calories round to whole units; duration converts seconds to whole minutes, so 1,770
			// seconds gives 30.
			target = Math.round(target);
		}else if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.DURATION) {
			target = Math.round(target / 60.0);
		}else if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.DISTANCE) {
			if(AccountManager.getInstance().getMeasurementSystem() == MeasurementSystem.METRIC){
				target = UnitConversions.milesToKilometers((float)target);
			}//if
		}//if
		m_thisWeekView.setTarget(target);
	}//updateTarget
	
	private void updateCompletedDays(WeeklyFitnessGoal goal, WeeklyFitnessProgress progress) {
		int totalDays = goal.getNumberOfWorkouts();
		int completedDays = 0;
		if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.CALORIES) {
			// A workout still in progress counts as one more day: two finished calorie workouts
			// plus energy in progress gives 3 of getNumberOfWorkouts.
			completedDays = progress.getNumEnergyWorkouts();
			if(progress.getEnergyInProgress() > 0.0) {
				completedDays++;
			}//if
		}else if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.DURATION) {
			completedDays = progress.getNumDurationWorkouts();
			if(progress.getDurationInProgress() > 0.0) {
				completedDays++;
			}//if
		}else if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.DISTANCE) {
			completedDays = progress.getNumDistanceWorkouts();
			if(progress.getDistanceInProgress() > 0.0) {
				completedDays++;
			}//if
		}//if
		m_thisWeekView.setCompletedDays(completedDays, totalDays);
	}//updateCompletedDays
	
	private void importOnTrackOffTrackValues(Bundle bundle) {
		// getDouble yields 0 when the key is absent, as on a first activation.
		m_onTrackOffTrackDelta = 
			bundle.getDouble(ON_TRACK_OFF_TRACK_DELTA_BUNDLE_KEY);
		// Without a saved state the current value stays, ON_TRACK from the constructor on first
		// use; valueOf throws if the stored string names no state.
		if(bundle.containsKey(ON_TRACK_OFF_TRACK_STATE_BUNDLE_KEY)) {
			String stateString = bundle.getString(ON_TRACK_OFF_TRACK_STATE_BUNDLE_KEY);
			m_onTrackOffTrackState = OnTrackOffTrackView.State.valueOf(stateString);
		}//if
	}
	
	private void exportOnTrackOffTrackValues(Bundle bundle) {
		bundle.putDouble(ON_TRACK_OFF_TRACK_DELTA_BUNDLE_KEY, 
				m_onTrackOffTrackDelta);
		bundle.putString(ON_TRACK_OFF_TRACK_STATE_BUNDLE_KEY, 
				m_onTrackOffTrackState.toString());
	}
	
	private void setOnTrackOffTrackValues() {
		// The saved state is redrawn with false as the last argument, while
		// updateOnTrackOffTrackView passes whether the state changed.
		m_thisWeekView.setOnTrackOffTrackState(m_onTrackOffTrackState, 
				m_onTrackOffTrackDelta, false);
	}
	
	private void updateOnTrackOffTrackView(WeeklyFitnessGoal goal, 
			WeeklyFitnessProgress progress, List<PerformedWorkout> performedWorkouts) {
		boolean visible = true;
		// The indicator is shown only once at least one workout was performed this week.
		if(performedWorkouts.size() == 0){
			visible = false;
		}//if
		m_thisWeekView.setOnTrackOffTrackVisibility(visible);
		if(visible) {
			double progressTowardsGoal = progress.getTotalProgressForMetric(goal.getGoalType());
			// Goal met takes precedence and leaves delta at 0.
			boolean goalMet = progressTowardsGoal >= goal.getWeeklyTarget();
			OnTrackOffTrackView.State newState = OnTrackOffTrackView.State.ON_TRACK;
			double delta = 0.0;
			if(goalMet) {
				newState = OnTrackOffTrackView.State.GOAL_MET;
			}else{
				double expectedProgressTowardsGoal = GoalUtils.getExpectedProgressTowardsGoal(goal, progress);
				// Delta is actual minus expected progress in the goal's raw units, then converted
				// for display.
				delta = progressTowardsGoal - expectedProgressTowardsGoal;
				if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.CALORIES) {
					delta = Math.floor(delta);
				}else if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.DURATION) {
					// Flooring pushes small shortfalls below zero: 3,000 seconds done against
					// 4,200 expected gives -1,200, so -20 minutes and OFF_TRACK; a calorie delta
					// of -0.4 floors to -1, also OFF_TRACK.
					delta = Math.floor(delta / 60.0); //Convert time from Seconds to Minutes
				}else if(goal.getGoalType() == WeeklyFitnessGoal.GoalType.DISTANCE) {
					if(AccountManager.getInstance().getMeasurementSystem() == MeasurementSystem.METRIC){
						delta = UnitConversions.milesToKilometers((float)delta);
					}//if
					delta = FormatingUtils.roundToNumDecimals(delta, 2);
				}//if
				if(delta < 0) {
					newState = OnTrackOffTrackView.State.OFF_TRACK;
				}else{
					newState = OnTrackOffTrackView.State.ON_TRACK;
				}//if
			}//if
			// Compared before the fields are overwritten, so it reflects the previously drawn
			// state.
			boolean stateChanged = m_onTrackOffTrackState != newState;
			m_thisWeekView.setOnTrackOffTrackState(newState, delta, stateChanged);
			m_onTrackOffTrackDelta = delta;
			m_onTrackOffTrackState = newState;
		}//if
	}//updateOnTrackOffTrackView
	
	private void importGoalCompassValues(Bundle bundle) {
		// Missing keys yield 0, matching the reset values.
		m_goalCompassTarget = bundle.getDouble(GOAL_COMPASS_TARGET_BUNDLE_KEY);
		m_goalCompassDeficit = bundle.getDouble(GOAL_COMPASS_DEFICIT_BUNDLE_KEY);
		m_goalCompassProgress = bundle.getDouble(GOAL_COMPASS_PROGRESS_BUNDLE_KEY);
	}
	
	private void exportGoalCompassValues(Bundle bundle) {
		bundle.putDouble(GOAL_COMPASS_TARGET_BUNDLE_KEY, m_goalCompassTarget);
		bundle.putDouble(GOAL_COMPASS_DEFICIT_BUNDLE_KEY, m_goalCompassDeficit);
		bundle.putDouble(GOAL_COMPASS_PROGRESS_BUNDLE_KEY, m_goalCompassProgress);
	}
	
	private void setGoalCompassValues() {
		GoalCompass goalCompass = m_thisWeekView.getGoalCompass();
		// The restored values are set with false as the second argument, while the update methods
		// pass true.
		goalCompass.setDeficit((float)m_goalCompassDeficit, false);
		goalCompass.setProgress((float)m_goalCompassProgress, false);
		goalCompass.setTargetMarker((float)m_goalCompassTarget, false);
	}//setGoalCompassValues
	
	private void resetGoalCompass() {
		// Fields are zeroed as well as the view, so the next export and the change test in
		// updateGoalCompassTarget start from 0.
		m_goalCompassTarget = 0.0;
		m_goalCompassDeficit = 0.0;
		m_goalCompassProgress = 0.0;
		GoalCompass goalCompass = m_thisWeekView.getGoalCompass();
		goalCompass.setDeficit(0.0f, false);
		goalCompass.setProgress(0.0f, false);
		goalCompass.setTargetMarker(0.0f, false);
		goalCompass.setTargetMarkerVisibility(false);
		goalCompass.setActualMarker(0.0f);
		goalCompass.setActualMarkerVisibility(false);
	}
	
	private void updateGoalCompassActualMarker(
			WeeklyFitnessGoal goal, WeeklyFitnessProgress progress) {
		//We need to use the completed progress here, because this marker
		//represents the edge of where the progress bar would be at midnight each day,
		//which is based on the progress that actually has been completed rather
		//than the amount that has actually occurred.
		double completedProgress = progress.getCompletedProgressForMetric(goal.getGoalType());
		double percentAtMidnight = 
			GoalUtils.getPercentageOfProgressTowardsGoal(goal, completedProgress);
		// Flooring means the marker appears only once at least 1% has been completed; 0.6% stays
		// hidden.
		percentAtMidnight = Math.floor(percentAtMidnight);
		if(percentAtMidnight > 0.0) {
			m_thisWeekView.getGoalCompass().setActualMarker((float)percentAtMidnight);
			m_thisWeekView.getGoalCompass().setActualMarkerVisibility(true);
		}else{
			m_thisWeekView.getGoalCompass().setActualMarkerVisibility(false);
		}//if
	}
	
	private void updateGoalCompassTarget(WeeklyFitnessGoal goal, 
			WeeklyFitnessProgress progress) {
		if(GoalUtils.isGoalCompleted(goal, progress)) {
			m_thisWeekView.getGoalCompass().setTargetMarkerVisibility(false);
		}else{
			// Completed progress plus one workout's share of the goal gives the target: with 4
			// workouts each is 25%, so 60% done gives a target at 85%.
			double completedProgress = progress.getCompletedProgressForMetric(goal.getGoalType());
			double percentAtMidnight = 
				GoalUtils.getPercentageOfProgressTowardsGoal(goal, completedProgress);
			// With zero workouts this is infinite and gets clamped to 100 below.
			double percentPerDay = 1 / (double)goal.getNumberOfWorkouts() * 100.0;
			double targetPercent = percentAtMidnight + percentPerDay;
			// 90% done with 4 workouts would give 115%, clamped to 100%.
			if(targetPercent > 100.0) {
				targetPercent = 100.0;
			}//if
			m_thisWeekView.getGoalCompass().setTargetMarker((float)targetPercent, true);
			m_thisWeekView.getGoalCompass().setTargetMarkerVisibility(true);
			// The marker blinks whenever the target moves, including the first update after a
			// reset, when the stored value is 0.
			if(targetPercent != m_goalCompassTarget) {
				m_thisWeekView.getGoalCompass().blinkTargetMarker();
			}
			// Stored only in the not-completed branch; a completed goal keeps the last target.
			m_goalCompassTarget = targetPercent;
		}//if
	}
	
	private void updateGoalCompassProgress(WeeklyFitnessGoal goal, 
			WeeklyFitnessProgress progress) {
		// Unlike the markers, this uses the progress object itself, not only completed progress.
		double percentCompleted = 
			GoalUtils.getPercentageOfProgressTowardsGoal(goal, 
				progress);
		m_thisWeekView.getGoalCompass().setProgress((float)percentCompleted, true);
		m_goalCompassProgress = percentCompleted;
	}
	
	private void updateGoalCompassDeficit(WeeklyFitnessGoal goal, 
			WeeklyFitnessProgress progress) {
		double progressTowardsGoal = progress.getTotalProgressForMetric(goal.getGoalType());
		double expectedProgressTowardsGoal = GoalUtils.getExpectedProgressTowardsGoal(goal, progress);
		// Same actual-minus-expected comparison as updateOnTrackOffTrackView, but in raw units
		// without rounding.
		double delta = progressTowardsGoal - expectedProgressTowardsGoal;
		if(delta < 0) {
			double deficit = Math.abs(delta);
			// The shortfall becomes a share of the weekly target: 300 done against 500 expected on
			// a 2,000 target gives 10%.
			double percent = deficit / goal.getWeeklyTarget() * 100.0;
			m_thisWeekView.getGoalCompass().setDeficit((float)percent, true);
			m_goalCompassDeficit = percent;
		}else{
			m_thisWeekView.getGoalCompass().setDeficit(0.0f, false);
			m_goalCompassDeficit = 0.0;
		}//if
	}//updateGoalCompassDeficit
	
	private void updateGoalCompassMetricState(WeeklyFitnessGoal goal, 
			WeeklyFitnessProgress progress) {
		WeeklyFitnessGoal.GoalType goalType = goal.getGoalType();
		boolean goalCompleted = GoalUtils.isGoalCompleted(goal, progress);
		MeasurementSystem measurementSystem = AccountManager.getInstance().getMeasurementSystem();
		// CALORIES stays only when the goal type matches none of the three branches.
		GoalCompassBackground.MetricState metricState = GoalCompassBackground.MetricState.CALORIES;
		if(goalType == WeeklyFitnessGoal.GoalType.CALORIES) {
			if(goalCompleted) {
				metricState = GoalCompassBackground.MetricState.CALORIES_COMPLETE;
			}else{
				metricState = GoalCompassBackground.MetricState.CALORIES;
			}//if
		}else if(goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
			if(goalCompleted) {
				metricState = GoalCompassBackground.MetricState.DISTANCE_COMPLETE;
			}else{
				metricState = GoalCompassBackground.MetricState.DISTANCE;
			}//if
		}else if(goalType == WeeklyFitnessGoal.GoalType.DURATION) {
			if(goalCompleted) {
				metricState = GoalCompassBackground.MetricState.DURATION_COMPLETE;
			}else{
				metricState = GoalCompassBackground.MetricState.DURATION;
			}//if
		}
		m_thisWeekView.getGoalCompass().setMetricState(metricState, measurementSystem);
	}//updateGoalCompassMetricState
	
	private void updateGoalCompassStatusText(
			WeeklyFitnessGoal goal, WeeklyFitnessProgress progress) {
		WeeklyFitnessGoal.GoalType goalType = goal.getGoalType();
		double weeklyTarget = goal.getWeeklyTarget();
		double weeklyProgress = progress.getTotalProgressForMetric(goalType);
		// Kept only when the goal type matches none of the three branches.
		String text = "0 / 0"; //Default text
		if(goalType == WeeklyFitnessGoal.GoalType.CALORIES) {
			// The casts truncate toward zero, so 1,499.9 calories shows as 1499.
			text = Integer.toString((int)weeklyProgress) + " / " + 
					Integer.toString((int)weeklyTarget);
		}else if(goalType == WeeklyFitnessGoal.GoalType.DURATION) {
			// The cast binds before the division, so whole seconds are divided by 60 with integer
			// truncation: 3,599 seconds shows as 59.
			text = Integer.toString((int)weeklyProgress / 60) + " / " +
					Integer.toString((int)weeklyTarget / 60);
		}else if(goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
			//Here we need to know the measurement system because we will
			//adjust the weeklyProgress value to match.
			if(AccountManager.getInstance().getMeasurementSystem() == MeasurementSystem.METRIC) {
				weeklyTarget = UnitConversions.milesToKilometers((float)weeklyTarget);
				weeklyProgress = UnitConversions.milesToKilometers((float)weeklyProgress);
			}//if
			//There should only be two digits following the decimal point in this case...
			weeklyTarget = FormatingUtils.roundToNumDecimals(weeklyTarget, 2);
			weeklyProgress = FormatingUtils.roundToNumDecimals(weeklyProgress, 2);
			text = formatDistanceValue(weeklyProgress) + " / " + 
					formatDistanceValue(weeklyTarget);
		}//if
		m_thisWeekView.getGoalCompass().setSecondLineText(text);
	}//updateGoalCompassStatusText
	
	private String formatDistanceValue(double value) {
		// With at least one and at most four significant digits and trailing zeros dropped, 2.0
		// gives "2" and 1234.56 gives "1235".
		DecimalFormat formatter = new DecimalFormat("@###"); //Limit to 4 significant figures
		formatter.setGroupingUsed(false); //Disable comma as thousands marker
		return formatter.format(value);
	}
}//class
