package com.pelvidor.api;

import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/** Utilities for tracking a users progress towards weekly goals. */
public class GoalUtils
{
	/** 
	 * Determine the percentage of a weekly goal has progress has been made towards.
	 * 
	 * 100% corresponds to the weekly goal being met. 
	 * A value less than the 100% indicates progress is behind. 
	 * A value greater than 100% indicates progress is ahead of schedule.
	 * The maximum value is 999%.
	 * 
	 * @param weeklyGoal Weekly Fitness Goal to track progress against.
	 * @param progressTowardsWeeklyGoal Current amount of progress towards the weekly goal.
	 * @return Percent of weekly goal that has been achieved.
	 */
	public static double getPercentageOfProgressTowardsGoal(WeeklyFitnessGoal weeklyGoal, double progressTowardsWeeklyGoal)
	{
		// 250 toward a 1000 target gives 25.0. 1500 toward a 100 target gives 1500, which is
		// capped to 999. A zero target yields 0 instead of dividing by zero. Only the upper end is
		// capped.
		double percentage = 0.0;
		
		double weeklyTarget = weeklyGoal.getWeeklyTarget();
		if (weeklyTarget != 0.0)
			percentage = progressTowardsWeeklyGoal / weeklyTarget * 100.0;
		
		// Values above 999 become 999.
		if (percentage > 999.0)
			percentage = 999.0;
		
		return percentage;
	}
	
	/** 
	 * Determine the percentage of a weekly goal has progress has been made towards.
	 * 
	 * 100% corresponds to the weekly goal being met. 
	 * A value less than the 100% indicates progress is behind. 
	 * A value greater than 100% indicates progress is ahead of schedule.
	 * The maximum value is 999%.
	 * 
	 * @param weeklyGoal Weekly Fitness Goal to track progress against.
	 * @param weeklyProgress Weekly progress being tracked.
	 * @return Percent of weekly goal that has been achieved.
	 */
	public static double getPercentageOfProgressTowardsGoal(WeeklyFitnessGoal weeklyGoal, WeeklyFitnessProgress weeklyProgress)
	{
	    double progressTowardsWeeklyGoal = weeklyProgress.getTotalProgressForMetric(weeklyGoal.getGoalType());
		return getPercentageOfProgressTowardsGoal(weeklyGoal, progressTowardsWeeklyGoal);
	}
	
	/** 
	 * Get the accumulated progress towards a Weekly Goal from the workouts performed in the
	 * Monday through Sunday week that contains the given date.
	 * 
	 * Calories, duration or distance of each performed workout are summed up, depending on the
	 * goal type of the weekly goal.
	 * 
	 * @param weeklyGoal Weekly Fitness Goal to determine the accumulated progress for.
	 * @param localDate A day within the week the accumulated progress should be determined for.
	 * @return The accumulated progress of the performed workouts in that week.
	 */
	public static double getProgressTowardsGoalOnDate(WeeklyFitnessGoal weeklyGoal, LocalDate localDate)
	{
		// Sums are kept in float, so large totals lose precision before being widened to double on
		// return.
		float totalProgress = 0.0f;
		WeeklyFitnessGoal.GoalType goalType = weeklyGoal.getGoalType();
		
		// Joda's withDayOfWeek stays within the ISO Monday-to-Sunday week. For Wednesday the 10th,
		// monday is the 8th and sunday the 14th; Sunday ends the week rather than starting it.
		LocalDate sunday = localDate.withDayOfWeek(DateTimeConstants.SUNDAY);
		LocalDate monday = localDate.withDayOfWeek(DateTimeConstants.MONDAY);
		List<PerformedWorkout> workoutsPerformed = AccountManager.getInstance().getPerformedWorkouts(monday, sunday);
		
		for (int i = 0; i < workoutsPerformed.size(); i++)
		{
			PerformedWorkout workout = workoutsPerformed.get(i);
			// Goal types other than these three add nothing, so the result is 0.
			if (goalType == WeeklyFitnessGoal.GoalType.CALORIES)
				totalProgress += workout.getCalories();
			else if (goalType == WeeklyFitnessGoal.GoalType.DURATION)
				totalProgress += workout.getDuration();
			else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE)
				totalProgress += workout.getDistance();
		}
		
		return totalProgress;
	}
	
	/** 
	 * Determine if a weekly fitness goal has been completed. Provided as a convenience.
	 * @param weeklyGoal Weekly goal to determine if it has been met.
	 * @param weeklyProgress Weekly progress being tracked.
	 * @return True if the weekly goal has been completed, false otherwise.
	 */
	public static boolean isGoalCompleted(WeeklyFitnessGoal weeklyGoal, WeeklyFitnessProgress weeklyProgress)
	{
	    double progressTowardsWeeklyGoal = weeklyProgress.getTotalProgressForMetric(weeklyGoal.getGoalType());
		// Reaching the target exactly counts as completed.
		return (progressTowardsWeeklyGoal >= weeklyGoal.getWeeklyTarget());
	}
	
    /** 
     * Determine the expected progress towards goal based upon the number of workouts.
     * 
     * A weekly fitness goal may be able to be split up into smaller goals based upon the number
     * of fitness workouts performed. For example, if the weekly goal is 1000 calories and the
     * workout target for the week is 100 calories, and one workout has been performed in the week, 
     * then the expected progress would be 100 calories. Two workouts would yield 200 calories. 
     * 3 workouts would yield 300 calories, and so on.
     * 
     * If a workout is in progress, then the workout target for it will also be included in the
     * expected progress towards the goal.
     * 
     * This method is similar to 
     * {@link #getProgressTowardsGoalOnDate(WeeklyFitnessGoal, LocalDate)} except it takes in 
     * account how many workouts have been performed rather than the progress of the workouts themselves.
     * @param weeklyGoal Weekly fitness goal to determine the expected progress for.
     * @param weeklyProgress Weekly progress being tracked.
     * @return Expected progress based upon the number of workouts performed that week.
     */
    public static double getExpectedProgressTowardsGoal(WeeklyFitnessGoal weeklyGoal, WeeklyFitnessProgress weeklyProgress)
    {
        double expectedProgress = 0.0;     
        WeeklyFitnessGoal.GoalType goalType = weeklyGoal.getGoalType();
        if (goalType == WeeklyFitnessGoal.GoalType.CALORIES)
        {
            // An energy workout in progress counts as one more workout. Two finished workouts plus
            // one in progress, with a 100 calorie workout target, give 300.
            int numWorkouts = weeklyProgress.getNumEnergyWorkouts();
            if (weeklyProgress.getEnergyInProgress() > 0.0)
                numWorkouts++;
            expectedProgress = numWorkouts * weeklyGoal.getWorkoutTarget();
        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DURATION)
        {
            // Same rule for duration: an in-progress duration adds one workout.
            int numWorkouts = weeklyProgress.getNumDurationWorkouts();
            if (weeklyProgress.getDurationInProgress() > 0.0)
                numWorkouts++;
            expectedProgress = numWorkouts * weeklyGoal.getWorkoutTarget();
        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE)
        {
            // Same rule for distance: an in-progress distance adds one workout.
            int numWorkouts = weeklyProgress.getNumDistanceWorkouts();
            if (weeklyProgress.getDistanceInProgress() > 0.0)
                numWorkouts++;
            expectedProgress = numWorkouts * weeklyGoal.getWorkoutTarget();
     
        }
        
        return expectedProgress;
    }	
}
