/*
 * Maps each kind of API task to the fully qualified name of the class that carries it out, so a
 * task type can be kept or passed around as a plain string and later resolved to its implementing
 * class. Each constant captures that name once, when the enum is initialized, through
 * Class.getName(), and callers read it back only through getClassName.
 */
package com.pelvidor.api;

import com.pelvidor.api.tasks.CreateAccountTask;
import com.pelvidor.api.tasks.CreatePerformedCardioWorkoutTask;
import com.pelvidor.api.tasks.CreatePerformedStrengthWorkoutTask;
import com.pelvidor.api.tasks.CreateWeeklyFitnessGoalTask;
import com.pelvidor.api.tasks.LoginTask;
import com.pelvidor.api.tasks.LogoutTask;
import com.pelvidor.api.tasks.PasswordResetTask;
import com.pelvidor.api.tasks.RetrieveFitnessProgressTask;
import com.pelvidor.api.tasks.RetrievePerformedWorkoutsTask;
import com.pelvidor.api.tasks.RetrievePointAwardsTask;
import com.pelvidor.api.tasks.RetrieveProgressBadgeAwardsTask;
import com.pelvidor.api.tasks.RetrieveProgressBadgesTask;
import com.pelvidor.api.tasks.RetrieveWeeklyFitnessGoalsTask;

public enum TaskType {

	CREATE_ACCOUNT(CreateAccountTask.class.getName()),
	SIGN_IN(LoginTask.class.getName()),
	SIGN_OUT(LogoutTask.class.getName()),
	CREATE_PASSWORD_RESET_REQUEST(PasswordResetTask.class.getName()),
	CREATE_WEEKLY_FITNESS_GOAL(CreateWeeklyFitnessGoalTask.class.getName()),
	RETRIEVE_FITNESS_PROGRESS(RetrieveFitnessProgressTask.class.getName()),
	CREATE_PERFORMED_CARDIO_WORKOUT(CreatePerformedCardioWorkoutTask.class.getName()),
	CREATE_PERFORMED_STRENGTH_WORKOUT(CreatePerformedStrengthWorkoutTask.class.getName()),
	RETRIEVE_PERFORMED_WORKOUTS(RetrievePerformedWorkoutsTask.class.getName()),
	RETRIEVE_WEEKLY_FITNESS_GOALS(RetrieveWeeklyFitnessGoalsTask.class.getName()),
	RETRIEVE_POINT_AWARDS(RetrievePointAwardsTask.class.getName()),
	RETRIEVE_PROGRESS_BADGE_AWARDS(RetrieveProgressBadgeAwardsTask.class.getName()),
	RETRIEVE_PROGRESS_BADGES(RetrieveProgressBadgesTask.class.getName());

	/**
	 * Assigned once in the constructor and not changed afterwards; because the value comes from
	 * Class.getName(), moving or renaming a task class changes the string returned here.
	 */
	private String m_className;

	private TaskType(String className) {
		m_className = className;
	}

	/**
	 * For SIGN_IN this returns "com.pelvidor.api.tasks.LoginTask".
	 */
	public String getClassName() {
		return m_className;
	}

}
