/*
 * Checks a performed cardio workout against fixed limits. Its type must be in the cardio category,
 * and its duration, distance and calories must each fall inside inclusive bounds. The checks run
 * in that order, and the first failure sets the error code and stops, so after validate returns
 * false the caller reads a single reason from the validator.
 */
package com.pelvidor.api.validators;

import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedWorkoutType;

public class PerformedCardioWorkoutValidator extends Validator {

    /**
     * Min cardio duration.
     */
    private static final int m_minDuration = 1;

    /**
     * Max cardio duration.
     */
    private static final int m_maxDuration = 99999;

    /**
     * Min cardio distance.
     */
    private static final float m_minDistance = 0.0f;

    /**
     * Max cardio distance.
     */
    private static final float m_maxDistance = 999.999f;

    /**
     * Min calories allowed.
     */
    private static final int m_minCalories = 0;

    /**
     * Max calories allowed.
     */
    private static final int m_maxCalories = 9999;

    /**
     * The exercise to validate.
     */
    PerformedCardioWorkout m_workout;

    /**
     * The only constructor.
     * @param workout - exercise to validate
     */
    public PerformedCardioWorkoutValidator(PerformedCardioWorkout workout) {
        m_workout = workout;
    }

    @Override
    public boolean validate() {
        boolean valid = false;

        // A wrong category is reported before any numeric field is read, so a non-cardio workout
        // with a zero duration yields PERFORMED_WORKOUT_TYPE_INVALID, not a duration error.
        if (m_workout.getType().getCategory() != PerformedWorkoutType.Category.CARDIO) {
            setErrorCode(ErrorCode.PERFORMED_WORKOUT_TYPE_INVALID);
        }
        else if (m_workout.getDuration() < m_minDuration) {
            setErrorCode(ErrorCode.PERFORMED_DURATION_BELOW_MIN);
        }
        else if (m_workout.getDuration() > m_maxDuration) {
            setErrorCode(ErrorCode.PERFORMED_DURATION_ABOVE_MAX);
        }
        else if ((m_workout.getDistance() < m_minDistance) || (m_workout.getDistance() > m_maxDistance)) {
            setErrorCode(ErrorCode.PERFORMED_DISTANCE_OUT_OF_RANGE);
        }
        else if ((m_workout.getCalories() < m_minCalories  || m_workout.getCalories() > m_maxCalories)) {
            setErrorCode(ErrorCode.PERFORMED_CALORIES_OUT_OF_RANGE);
        }
        else {
            valid = true;
            setErrorCode(ErrorCode.SUCCESS);
        }

        return valid;
    }
}
