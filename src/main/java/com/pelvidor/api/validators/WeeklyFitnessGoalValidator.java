/*
 * Checks a weekly fitness goal's target against a range chosen by its goal type, and for distance
 * goals also by the measurement system. Unlike the other validators here, validate starts from
 * success and overwrites the error code and result only when a bound is crossed, so each call sets
 * at most one failure code.
 */
package com.pelvidor.api.validators;

import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.UnitOfMeasure;
import com.pelvidor.api.WeeklyFitnessGoal;

public class WeeklyFitnessGoalValidator extends Validator {

    public static final int MIN_CALORIES = 100;
    public static final int MAX_CALORIES = 1000;

    public static final int MIN_DURATION = 600;
    public static final int MAX_DURATION = 7200;

    public static final double MIN_DISTANCE_MILES = 1.0;
    public static final double MAX_DISTANCE_MILES = 50.0;
    public static final double MIN_DISTANCE_KILOMETERS = 1.0;
    public static final double MAX_DISTANCE_KILOMETERS = 80.0;

    private final WeeklyFitnessGoal m_goal;
    private final MeasurementSystem m_measurementSystem;

    // TODO Do we need to validate caloriesBurned, distance and duration?

    public WeeklyFitnessGoalValidator(WeeklyFitnessGoal goal, MeasurementSystem measurementSystem)
    {
        this.m_goal = goal;
        this.m_measurementSystem = measurementSystem;
    }

    @Override
    public boolean validate() {

        boolean valid = true;

        WeeklyFitnessGoal.GoalType goalType = m_goal.getGoalType();
        // The target is a double while the bounds are ints, so fractional targets are compared
        // exactly: a target of 1000.5 calories exceeds MAX_CALORIES, while 1000 passes.
        double target = m_goal.getWorkoutTarget();

        // Be optimistic
        setErrorCode(ErrorCode.SUCCESS);

        // A goal type other than calories, duration or distance matches no branch and is returned
        // as valid with SUCCESS.
        if(goalType == WeeklyFitnessGoal.GoalType.CALORIES)
        {
            if(target < MIN_CALORIES)
            {
                setErrorCode(ErrorCode.VALUE_LESS_THAN_MINIMUM);
                valid = false;
            }
            else if(target > MAX_CALORIES)
            {
                setErrorCode(ErrorCode.VALUE_GREATER_THAN_MAXIMUM);
                valid = false;
            }
        }
        else if(goalType == WeeklyFitnessGoal.GoalType.DURATION)
        {
            // This is the same inclusive check as for calories: 600 and 7200 pass, while 599 fails
            // with VALUE_LESS_THAN_MINIMUM.
            if(target < MIN_DURATION)
            {
                setErrorCode(ErrorCode.VALUE_LESS_THAN_MINIMUM);
                valid = false;
            }
            else if(target > MAX_DURATION)
            {
                setErrorCode(ErrorCode.VALUE_GREATER_THAN_MAXIMUM);
                valid = false;
            }
        }
        else if(goalType == WeeklyFitnessGoal.GoalType.DISTANCE)
        {
            // Any measurement system other than US, including null, takes the kilometre branch.
            if(m_measurementSystem == MeasurementSystem.US)
            {
                if(target < MIN_DISTANCE_MILES)
                {
                    setErrorCode(ErrorCode.VALUE_LESS_THAN_MINIMUM);
                    valid = false;
                }
                else if(target > MAX_DISTANCE_MILES)
                {
                    setErrorCode(ErrorCode.VALUE_GREATER_THAN_MAXIMUM);
                    valid = false;
                }
            }
            else
            {
                // The target is treated as miles and converted first, so the kilometre bounds of
                // 1.0 to 80.0 apply to the converted value rather than to the raw target.
                target = UnitOfMeasure.convertMilesToKilometers(target);

                if(target < MIN_DISTANCE_KILOMETERS)
                {
                    setErrorCode(ErrorCode.VALUE_LESS_THAN_MINIMUM);
                    valid = false;
                }
                else if(target > MAX_DISTANCE_KILOMETERS)
                {
                    setErrorCode(ErrorCode.VALUE_GREATER_THAN_MAXIMUM);
                    valid = false;
                }
            }
        }

        return valid;
    }
}
