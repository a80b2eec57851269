/*
 * Shows how one past week went against the user's weekly fitness goal. The date comes from saved
 * state or launch extras, is moved to that week's Sunday and is limited to the last five weeks,
 * and the activity closes if no usable date is found. Each refresh reads the goal and the
 * Monday-to-Sunday workouts from the AccountManager singleton and pushes the percentage, fraction
 * text, awarded points, top activity and best day into a GoalSummaryView. While resumed, it
 * listens for account events, requests workouts and point awards, and redraws when either update
 * arrives; pausing stops the listening.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEvent.Type;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.GoalUtils;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.PerformedWorkoutType;
import com.pelvidor.api.PointAward;
import com.pelvidor.api.PointAwardType;
import com.pelvidor.api.TaskType;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.WeeklyFitnessGoal.GoalType;
import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.FormatingUtils;
import com.pelvidor.app.utils.TimeUtils;
import com.pelvidor.app.utils.UnitConversions;
import com.pelvidor.app.views.GoalSummaryView;
import com.pelvidor.app.views.GoalSummaryView.MetricState;
import com.pelvidor.app.views.GoalSummaryView.ViewState;
import com.pelvidor.app.widgets.DailyDotsView;
import com.pelvidor.app.widgets.DailyDotsView.Day;
import com.pelvidor.app.widgets.DailyDotsView.State;

import android.icu.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.Weeks;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A simple activity for displaying the weekly fitness summary for a previous goal date.
 */
public class GoalSummaryActivity extends PrevaFragmentActivity implements GoalSummaryView.ViewListener, AccountEventListener, DailyDotsView.ViewListener
{
	/**
	 * Created in onCreation; every display update in this class goes through this view.
	 */
	GoalSummaryView m_goalSummaryView;
	/**
	 * Sunday that closes the displayed week, since extractDate moves any parsed date to it; it is
	 * saved across recreation under the "date" key.
	 */
	LocalDate m_date;

	@Override
	protected void onCreation(Bundle savedInstanceState)
	{
		super.onCreation(savedInstanceState);

		m_goalSummaryView = GoalSummaryView.getInstance(this);
		m_goalSummaryView.setViewListener(this);
		setContentView(m_goalSummaryView);

		AccountManager accountManager = AccountManager.getInstance();
		// The unit system is handed to the view once here, while the distance texts below read it
		// again from AccountManager on each refresh.
		m_goalSummaryView.setMeasurementSystem(accountManager.getMeasurementSystem());

		// m_date must be set before setTitle and updateView, which both read it; with no valid
		// date the screen finishes without drawing anything.
		if (initializeDate(savedInstanceState) == true)
		{
			setTitle();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			updateView();
		}
		else
		{
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item is drawn by its custom action view, so the click listener is attached to that
		// view and closes the screen.
		MenuItem item = menu.add(Menu.NONE, 2, Menu.NONE, "EMPTY");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setActionView(R.layout.done_option_item);

		View done = item.getActionView();
		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// LocalDate.toString writes yyyy-MM-dd, the same pattern extractDate parses, so a
		// recreated screen restores the same week.
		outState.putString("date", m_date.toString());
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		AccountManager accountManager = AccountManager.getInstance();
		// Registered before the requests below so their update events can reach
		// processAccountEvent.
		accountManager.addListener(this);

		// A retrieval is started only when none of that type is already queued or running, so
		// repeated resumes don't stack duplicate requests.
		if (accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PERFORMED_WORKOUTS) == false)
		{
			accountManager.retrievePerformedWorkouts();
		}

		if (accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_POINT_AWARDS) == false)
		{
			accountManager.retrievePointAwards();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		AccountManager accountManager = AccountManager.getInstance();
		// Paired with addListener in onResume so no redraws are triggered while paused.
		accountManager.removeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		int id = item.getItemId();

		// The up arrow enabled in onCreation only closes this screen; every other item falls
		// through to the superclass.
		if (id == android.R.id.home)
		{
			finish();
			handled = true;
		}

		if (handled == false)
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onChangeGoalRequested()
	{
		Intent changeGoalIntent = new Intent(this, ChangeGoalActivity.class);
		startActivity(changeGoalIntent);
	}

	@Override
	public void onDailyDotsClicked()
	{
		// The tap does nothing unless the achievements screen reports data for this week; the date
		// is passed in a nested bundle under key "Date", not the "date" key this class reads.
		if (WeeklyAchievementsActivity.hasDataForDate(m_date) == true)
		{
			Bundle bundle = new Bundle();
			bundle.putString("Date", m_date.toString());
	
			Intent weeklyAchievementsIntent = new Intent(this, WeeklyAchievementsActivity.class);
			weeklyAchievementsIntent.putExtra("WeeklyAchievementsBundle", bundle);
			startActivity(weeklyAchievementsIntent);
		}
	}

	@Override
	public void processAccountEvent(AccountEvent event)
	{
		Type eventType = event.getType();
		
		// Either data set can change progress, points or best day, so both trigger a full redraw;
		// all other event types are ignored.
		if (eventType == Type.PERFORMED_WORKOUTS_UPDATED
				|| eventType == Type.POINT_AWARDS_UPDATED)
		{
			updateView();
		}
	}

	private boolean updateView()
	{
		boolean didUpdate = false;

    	// When there is no goal for that week, nothing in the view is touched and false is
    	// returned.
    	WeeklyFitnessGoal goal = AccountManager.getInstance().getGoalOnLocalDate(m_date);
    	if (goal != null)
    	{
    		// Because m_date is a Sunday, these two dates span the Monday-to-Sunday week ending on
    		// it.
    		LocalDate endDate = m_date.withDayOfWeek(DateTimeConstants.SUNDAY);
    		LocalDate startDate = m_date.withDayOfWeek(DateTimeConstants.MONDAY);
    		List<PerformedWorkout> performedWorkouts = AccountManager.getInstance().getPerformedWorkouts(startDate, endDate);

    		updateDailyDots(performedWorkouts);

    		double progress = GoalUtils.getProgressTowardsGoalOnDate(goal, m_date);
    		double percentage = GoalUtils.getPercentageOfProgressTowardsGoal(goal, progress);

    		// Must run before updatePointAwards: it hides the points area, which updatePointAwards
    		// shows again only when an award applies.
    		setGoalSummaryViewState(percentage);

        	MetricState metricState = getMetricStateForGoalPercentage(goal, percentage);
        	m_goalSummaryView.setMetricState(metricState);
        	// Flooring keeps, for example, 99.7 from reading as 100 while the state is still
        	// FAIL_MINOR.
        	m_goalSummaryView.setPercent((int)Math.floor(percentage));

        	updateFractionText(goal, progress);

        	updatePointAwards(percentage);

        	// With no progress there is no top activity or best day to show, so the list is hidden
        	// instead.
        	if (percentage > 0)
        	{
                setTopActivity(goal, performedWorkouts);        		
                setBestDayValue(goal, performedWorkouts);
                m_goalSummaryView.setActivityListVisibility(true);
        	}
        	else
        	{
        		m_goalSummaryView.setActivityListVisibility(false);
        	}

        	didUpdate = true;
    	}

		return didUpdate;
	}

	private void setGoalSummaryViewState(double percent)
	{
    	// Bands: below 70 gives FAIL_MAJOR, 70 up to under 100 gives FAIL_MINOR, and 100 or more
    	// gives SUCCESS; 85.0, for example, gives FAIL_MINOR.
    	if (percent < 70.0)
    	{
    		m_goalSummaryView.setViewState(ViewState.FAIL_MAJOR);
    	}
    	else if (percent < 100.0)
    	{
    		m_goalSummaryView.setViewState(ViewState.FAIL_MINOR);
    	}
    	else // percent >= 100.0
    	{
    		m_goalSummaryView.setViewState(ViewState.SUCCESS);
    	}

    	m_goalSummaryView.setPointsVisibility(false);
	}

	private void updateDailyDots(List<PerformedWorkout> performedWorkouts)
	{
		DailyDotsView dailyDotsView = m_goalSummaryView.getDailyDotsView();

		// Every day is reset to PAST before the workouts are applied, so marks from an earlier
		// refresh do not carry over.
		dailyDotsView.setState(Day.MONDAY, State.PAST);
		dailyDotsView.setState(Day.TUESDAY, State.PAST);
		dailyDotsView.setState(Day.WEDNESDAY, State.PAST);
		dailyDotsView.setState(Day.THURSDAY, State.PAST);
		dailyDotsView.setState(Day.FRIDAY, State.PAST);
		dailyDotsView.setState(Day.SATURDAY, State.PAST);
		dailyDotsView.setState(Day.SUNDAY, State.PAST);

		dailyDotsView.updateForPerformedWorkouts(performedWorkouts);
		// Routes dot taps back to onDailyDotsClicked.
		dailyDotsView.setViewListener(this);
	}

	private MetricState getMetricStateForGoalPercentage(WeeklyFitnessGoal goal, double percentage)
	{
    	// Goal types other than the three checked below fall back to CALORIES.
    	MetricState metricState = MetricState.CALORIES;

    	GoalType goalType = goal.getGoalType();

    	if (goalType == GoalType.CALORIES)
    	{
    		if (percentage >= 100.0)
    		{
    			metricState = MetricState.CALORIES_COMPLETE;
    		}
    		else
    		{
    			metricState = MetricState.CALORIES;
    		}
    	}
    	else if (goalType == GoalType.DURATION)
    	{
    		if (percentage >= 100.0)
    		{
    			metricState = MetricState.DURATION_COMPLETE;
    		}
    		else
    		{
    			metricState = MetricState.DURATION;
    		}
    	}
    	else if (goalType == GoalType.DISTANCE)
    	{
    		if (percentage >= 100.0)
    		{
    			metricState = MetricState.DISTANCE_COMPLETE;
    		}
    		else
    		{
    			metricState = MetricState.DISTANCE;
    		}
    	}

    	return metricState;
	}

	private void updateFractionText(WeeklyFitnessGoal goal, double progress)
	{
		GoalType goalType = goal.getGoalType();
    	double target = goal.getWeeklyTarget();

    	String fractionText = "0 / 0";

    	if (goalType == GoalType.CALORIES)
    	{
			fractionText = Integer.toString((int)progress) + " / " + Integer.toString((int)target);
    	}
    	else if (goalType == GoalType.DURATION)
    	{
			// The int cast happens before dividing by 60, so the minutes are truncated: a progress
			// of 5999 shows as 99.
			fractionText = Integer.toString((int)progress/60) + " / " + Integer.toString((int)target/60);
    	}
    	else if (goalType == GoalType.DISTANCE)
    	{
    		// Distances are held in miles and converted only for display when the account uses
    		// metric.
    		if (AccountManager.getInstance().getMeasurementSystem() == MeasurementSystem.METRIC)
    		{
    			target = UnitConversions.milesToKilometers((float)target);
    			progress = UnitConversions.milesToKilometers((float)progress);
    		}

    		// Only the target is rounded to two decimals here; progress goes to
    		// formatDistanceValue unrounded.
    		target = FormatingUtils.roundToNumDecimals(target, 2);

    		String progressValString = formatDistanceValue(progress);
    		String targetValString = formatDistanceValue(target);

			fractionText = progressValString + " / " + targetValString;
    	}

		m_goalSummaryView.setFractionText(fractionText);
	}

	private String formatDistanceValue(double value)
	{
		// "@###" keeps one to four significant digits, so 12.3456 prints as "12.35" and 3.0 as
		// "3"; grouping is off so no separators appear.
		DecimalFormat decimalFormat = new DecimalFormat("@###");
		decimalFormat.setGroupingUsed(false);
		return decimalFormat.format(value);
	}

	private void updatePointAwards(double percentage)
	{
		// m_date is a Sunday, so one day later is the Monday after the goal week, the single day
		// searched for a weekly-goal award.
		LocalDate mondayAfterGoalWeek = m_date.plusDays(1);
		List<PointAward> pointAwards = AccountManager.getInstance().getPointAwards(PointAwardType.WEEKLY_FITNESS_GOAL_PROGRESS, mondayAfterGoalWeek,  mondayAfterGoalWeek);
		// Points appear only with at least one award and at least 70 percent, and only the first
		// award is used; otherwise the area stays hidden from setGoalSummaryViewState.
		if (pointAwards.size() > 0 && percentage >= 70.0)
		{
			PointAward pointAward = pointAwards.get(0);
			m_goalSummaryView.setPoints(pointAward.getPoints());
			m_goalSummaryView.setPointsVisibility(true);

        	// For example, 85.0 picks the 80 to 89 text, and 100 up to under 110 gets the
        	// goal-achieved text.
        	if (percentage < 80.0)
        	{
        		m_goalSummaryView.setPointsDescription(getString(R.string.achieved_70_79_of_goal__go_for_100_this_week));
        	}
        	else if (percentage < 90.0)
        	{
        		m_goalSummaryView.setPointsDescription(getString(R.string.achieved_80_89_of_goal__go_for_100_this_week));
        	}
        	else if (percentage < 100.0)
        	{
        		m_goalSummaryView.setPointsDescription(getString(R.string.achieved_90_99_of_goal__go_for_100_this_week));
        	}
        	else if (percentage < 110.0)
        	{
        		m_goalSummaryView.setPointsDescription(getString(R.string.you_have_achieved_your_weekly_goal_great_job));
        	}
        	else if (percentage >= 110.0)
        	{
        		m_goalSummaryView.setPointsDescription(getString(R.string.achieved_more_than_110_of_goal__outstanding));
        	}
		}
	}

	private void setTopActivity(WeeklyFitnessGoal goal, List<PerformedWorkout> performedWorkouts)
	{
		// maxValue starts at 0 and the test is strict, so workouts with a zero amount are never
		// chosen and a tie keeps the earlier workout in list order; with no winner the name stays
		// empty.
		double amount, maxValue = 0.0;
		GoalType goalType = goal.getGoalType();
		String activityName = "";
		PerformedWorkout topActivity = null;

		for (PerformedWorkout performedWorkout : performedWorkouts)
		{
			amount = 0;

			if (goalType == GoalType.CALORIES)
			{
				amount = performedWorkout.getCalories();
	    	}
	    	else if (goalType == GoalType.DURATION)
	    	{
	    		amount = performedWorkout.getDuration();
	    	}
	    	else if (goalType == GoalType.DISTANCE)
	    	{
	    		amount = performedWorkout.getDistance();
	    	}

			if (amount > maxValue)
			{
				maxValue = amount;
				topActivity = performedWorkout;
			}
 		}

		if (topActivity != null)
		{
			PerformedWorkoutType type = topActivity.getType();
			FitnessActivity fitnessActivity = FitnessActivity.getFitnessActivity(type);
			// A type with no FitnessActivity mapping shows type.toString() instead of a string
			// resource.
			if (fitnessActivity != null)
			{
				activityName = getString(fitnessActivity.getId());
			}
			else
			{
				activityName = type.toString();
			}
		}

		m_goalSummaryView.setTopActivityText(activityName);
	}

	private void setBestDayValue(WeeklyFitnessGoal goal, List<PerformedWorkout> performedWorkouts)
	{
		GoalType goalType = goal.getGoalType();
		// Totals are per calendar day: Monday workouts of 200 and 150 calories plus 300 on
		// Wednesday give Monday 350 and Wednesday 300, so Monday wins.
		Map<LocalDate, Double> dailyValueMap = new HashMap<LocalDate, Double>(); 

		double value;
		LocalDate workoutDate;
		for (PerformedWorkout performedWorkout : performedWorkouts)
		{
    		workoutDate = performedWorkout.getLocalDate();
    		if (dailyValueMap.containsKey(workoutDate) == true)
    		{
    			value = dailyValueMap.get(workoutDate);
    		}
    		else
    		{
    			value = 0.0;
    		}

    		if (goalType == GoalType.CALORIES)
    		{
    			value += performedWorkout.getCalories();
	    	}
	    	else if (goalType == GoalType.DURATION)
	    	{
	    		value += performedWorkout.getDuration();
	    	}
	    	else if (goalType == GoalType.DISTANCE)
	    	{
	    		value += performedWorkout.getDistance();
	    	}

    		dailyValueMap.put(workoutDate, value);
    	}

		// Starting below zero lets any day be picked; the >= test sends ties to whichever entry
		// the HashMap yields last, which has no fixed order.
		value = -1;
		LocalDate topDate = null;
		for (Map.Entry<LocalDate, Double> dailyValue : dailyValueMap.entrySet())
		{
			if (dailyValue.getValue() >= value)
			{
				topDate = dailyValue.getKey();
				value = dailyValue.getValue();
			}
		}

		// A best day whose total is zero clears the text instead of showing a zero value.
		if (topDate != null && value > 0.0)
		{
			setBestDayValue(goalType, topDate, value);
		}
		else
		{
			m_goalSummaryView.setBestDayText("");
		}
	}

	private void setBestDayValue(GoalType goalType, LocalDate date, double value)
	{
		String description = "";

		if (goalType == GoalType.CALORIES)
		{
			double calories = value;

			// Totals of 10000 or more are capped at 9999, so 12000 calories shows as 9999;
			// duration is capped the same way after dividing by 60 into minutes.
			if (value >= 10000.0)
            {
				calories = 9999.0;
            }

			String format = this.getString(R.string.number_of_calories_abbreviated);
			String caloriesString = Integer.toString((int)Math.round(calories));
			description = String.format(format, caloriesString);
    	}
    	else if (goalType == GoalType.DURATION)
    	{
    		double minutes = value/60;

    		if (minutes >= 10000.0)
            {
    			minutes = 9999.0;
            }

    		String format = this.getString(R.string.number_of_min);
    		String minutesString = Integer.toString((int)Math.round(minutes));
    		description = String.format(format, minutesString);
    	}
    	else if (goalType == GoalType.DISTANCE)
    	{
    		if (AccountManager.getInstance().getMeasurementSystem() == MeasurementSystem.METRIC)
    		{
    			double kilometers = UnitConversions.milesToKilometers((float)value);

    			String format = getString(R.string.number_of_kilometers_abbreviated);
    			String kilometersString = formatDistanceValue(kilometers);
    			description = String.format(format, kilometersString);
    		}
    		else
    		{
        		String format = getString(R.string.number_of_miles_abbreviated);
        		String milesString = formatDistanceValue(value);
        		description = String.format(format, milesString);
    		}
    	}

    	// The final text is the abbreviated day, then the dash string between spaces, then the
    	// value text.
    	description = " " + getString(R.string.dash_character) + " " + description;
    	description = TimeUtils.getAbbreviatedDayOfWeek(this, date) + description;

		m_goalSummaryView.setBestDayText(description);
	}

	private boolean initializeDate(Bundle savedInstanceState)
	{
		// Saved state takes priority over the launch intent so a recreated screen keeps its week;
		// both are read with the "date" key.
		m_date = null;
		if (savedInstanceState != null)
		{
			m_date = extractDate(savedInstanceState);
		}

		Bundle intentBundle = getIntent().getExtras();

		if (m_date == null && intentBundle != null)
		{
			m_date = extractDate(intentBundle);
		}

		return (m_date != null);
	}

	private LocalDate extractDate(Bundle bundle)
	{
		LocalDate date = null;

		String dateString = bundle.getString("date");
		if (dateString != null && dateString.isEmpty() == false)
		{
			// The pattern matches LocalDate.toString output; text that doesn't fit makes
			// parseLocalDate throw an IllegalArgumentException, which propagates from here.
			DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
			// Any day is moved to its week's Sunday, so a Wednesday moves ahead four days.
			date = dateTimeFormatter.withLocale(Locale.US).parseLocalDate(dateString).withDayOfWeek(DateTimeConstants.SUNDAY);

			// Only the last five weeks can be shown
			LocalDate earliestAllowableDate = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY).minusWeeks(5);
			// A date equal to the limit is kept: the Sunday exactly five weeks before this Sunday
			// is allowed, while one a week earlier becomes null and the screen finishes.
			if (date.compareTo(earliestAllowableDate) < 0)
			{
				date = null;
			}
		}

		return date;
	}

	private void setTitle()
	{
		LocalDate thisSunday = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);
		// Both dates are Sundays, so the count is whole weeks; the previous week gives 1.
		int numWeeksAgo = Weeks.weeksBetween(m_date, thisSunday).getWeeks();

		String title = getTitleForNumWeeksAgo(numWeeksAgo);
		setTitle(title);
	}
	
	private String getTitleForNumWeeksAgo(int numWeeksAgo)
	{
		String title = "";

		// Only counts 1 to 5 have titles; any other count, such as 0 for the current week, leaves
		// the title empty.
		if (numWeeksAgo == 1)
		{
			title = getString(R.string.Last_Week);
		}
		else if (numWeeksAgo == 2)
		{
			title = getString(R.string.two_weeks_ago);
		}
		else if (numWeeksAgo == 3)
		{
			title = getString(R.string.three_weeks_ago);
		}
		else if (numWeeksAgo == 4)
		{
			title = getString(R.string.four_weeks_ago);
		}
		else if (numWeeksAgo == 5)
		{
			title = getString(R.string.five_weeks_ago);
		}

		return title;
	}
}
