package com.pelvidor.api;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The {@code WeeklyFitnessGoal} class represents a weekly fitness goal entity
 * types supported by the REST API. In addition to specifying the self link of
 * the resource, clients must provide the remaining fields according to the
 * REST API's restrictions.
 * 
 */
public class WeeklyFitnessGoal implements Serializable {

	private String m_selfLink;

	private double m_workoutTarget;

	private GoalType m_goalType;

	private FocusType m_focusType;

	private int m_numberOfWorkouts;

	private DateTime m_timestamp;

	/**
	 * Constructs a new {@code WeeklyFitnessGoal} object with an empty self
	 * link, no workouts, a zero workout target, a distance goal, a "be fit"
	 * focus and the current time as its timestamp.
	 */
	public WeeklyFitnessGoal() {
		// With these defaults isValid returns false until both the workout count and the target
		// are set above zero.
		m_selfLink = "";
		m_workoutTarget = 0.0;
		m_goalType = GoalType.DISTANCE;
		m_focusType = FocusType.BE_FIT;
		m_numberOfWorkouts = 0;
		// Defaults to the moment of construction. getLocalDate and toString dereference it, so it
		// must not be set to null.
		m_timestamp = DateTime.now();
	}
	
	/**
	 * Both values must be strictly positive; zero or negative fails. Goal type, focus, self link
	 * and timestamp are not checked.
	 */
	public boolean isValid() {
		boolean valid = false;
		if (m_numberOfWorkouts > 0 && m_workoutTarget > 0) {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Goal type, focus and timestamp are kept. After this call isValid returns false.
	 */
	public void clear() {
		m_selfLink = "";
		m_workoutTarget = 0.0;
		m_numberOfWorkouts = 0;
	}

	/**
	 * Returns the self link that identifies the resource.
	 * 
	 * @return Returns the self link of the resource.
	 */
	public String getSelfLink() {
		return m_selfLink;
	}

	/**
	 * Assigns the self link of the resource.
	 * 
	 * @param selfLink
	 *            The self link that should be assigned to this resource.
	 */
	public void setSelfLink(String selfLink) {
		m_selfLink = selfLink;
	}

	/**
	 * Return the user's weekly target based on the individual workout target
	 * and frequency of workouts.
	 * 
	 * @return weekly target.
	 */
	public double getWeeklyTarget() {
		// Example: a target of 5 per workout with 3 workouts gives 15. The unit follows the goal
		// type.
		return m_workoutTarget * m_numberOfWorkouts;
	}

	/**
	 * Return the user's individual workout target. Depending on the goal type
	 * the value is of a particular unit of measurement.
	 * 
	 * @return individual workout target
	 */
	public double getWorkoutTarget() {
		return m_workoutTarget;
	}

	/**
	 * Assigns the individual workout target.
	 * 
	 * @param target
	 *            The workout target that should be assigned to this resource.
	 */
	public void setWorkoutTarget(double target) {
		m_workoutTarget = target;
	}

	/**
	 * Return the goal type for a particular goal. The goal type indicates the
	 * metric that the user is trying to achieve.
	 * 
	 * @return goal type
	 */
	public GoalType getGoalType() {
		return m_goalType;
	}

	/**
	 * Assigns the goal type for this resource. The goal type indicates the
	 * metric that the user is trying to achieve.
	 * 
	 * @param goalType
	 *            The goal type that should be assigned to this resource.
	 */
	public void setGoalType(GoalType goalType) {
		m_goalType = goalType;
	}

	/**
	 * Returns the user's focus type which indicates the motivation behind his
	 * weekly fitness goal.
	 * 
	 * @return focus type
	 */
	public FocusType getFocusType() {
		return m_focusType;
	}

	/**
	 * Assigns the focus type to this resource. The focus type indicates the
	 * motivation behind the user's weekly fitness goal.
	 * 
	 * @param focusType
	 *            The focus type that should be assigned to this resource.
	 */
	public void setFocusType(FocusType focusType) {
		m_focusType = focusType;
	}

	/**
	 * Returns the number of workouts that the user would like to perform in a
	 * week.
	 * 
	 * @return The target number of workouts in a week.
	 */
	public int getNumberOfWorkouts() {
		return m_numberOfWorkouts;
	}

	/**
	 * Assigns the target number of workouts that the user would like to perform
	 * within a week.
	 * 
	 * @param numberOfWorkouts
	 *            The target number of workouts in a week.
	 */
	public void setNumberOfWorkouts(int numberOfWorkouts) {
		m_numberOfWorkouts = numberOfWorkouts;
	}

	/**
	 * Assigns the timestamp for this weekly fitness goal meaning the starting
	 * time when the goal first takes effect. For example, if the goal is
	 * created today, but the goal should be in effect starting tomorrow, you
	 * can set a future time for the timestamp.
	 * 
	 * @param timestamp
	 *            The time the goal should begin.
	 */
	public void setTimestamp(DateTime timestamp) {
		m_timestamp = timestamp;
	}

	/**
	 * Returns the timestamp for this weekly fitness goal meaning the starting
	 * time when the goal first takes effect. For example, if the goal is
	 * created today, but the goal should be in effect starting tomorrow, the
	 * timestamp tells the date the goal will start
	 * 
	 * @return The time the goal should begin.
	 */
	public DateTime getTimestamp() {
		return m_timestamp;
	}
	
	public LocalDate getLocalDate() {
		// Joda converts using the DateTime's own time zone, so the date can differ from the date
		// in another zone.
		return m_timestamp.toLocalDate();
	}

	/**
	 * Returns the weekly fitness goal object as a string.
	 * 
	 * @return Weekly fitness goal object as a string.
	 */
	@Override
	public String toString() {
		// The self link is left out of this text.
		return "{" + "GoalType:" + m_goalType.toString() + ", FocusType:"
				+ m_focusType.toString() + ", NumberOfWorkouts:"
				+ Integer.toString(m_numberOfWorkouts) + ", WorkoutTarget:"
				+ Double.toString(m_workoutTarget) + ", Timestamp:"
				+ m_timestamp.toString() + "}";
	}

	/**
	 * The {@code GoalType} enum provides the supported goal types available for
	 * weekly fitness goals.
	 */
	public enum GoalType implements Serializable {

		/**
		 * The weekly fitness metric that measures progress by the distance
		 * (e.g. kilometers, miles) that a user accomplishes.
		 */
		DISTANCE,

		/**
		 * The weekly fitness metric that measures progress by the duration
		 * that a user accomplishes.
		 */
		DURATION,

		/**
		 * The weekly fitness metric that measures progress by the calories
		 * (i.e. energy consumption) that a user accomplishes in a number of
		 * workouts or exercise.
		 */
		CALORIES,

	}

	/**
	 * The {@code FocusType} enum represents the supported weekly fitness focus
	 * types supported by the Preva REST API.
	 */
	public enum FocusType implements Serializable {
		
		/**
		 * The wire strings equal the constant names. fromPrevaString ignores case and falls back
		 * to BE_FIT for unknown strings and null.
		 */
		BE_FIT("BE_FIT"),
		LOSE_WEIGHT("LOSE_WEIGHT"),
		GET_TONED("GET_TONED"),
		PUSH_PERFORMANCE("PUSH_PERFORMANCE");
		
		private final String m_prevaString;

		private FocusType(String prevaString) {
			m_prevaString = prevaString;
		}

		public String toPrevaString() {
			return m_prevaString;
		}

		public static FocusType fromPrevaString(String string) {
			FocusType focusType = BE_FIT;
			for (FocusType value : FocusType.values()) {
				if (value.m_prevaString.equalsIgnoreCase(string)) {
					focusType = value;
					break;
				}
			}
			return focusType;
		}
	}
}
