package com.pelvidor.api.validators;

import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.PerformedWorkoutType;
import com.pelvidor.api.Set;

/**
 * A strength workout is valid when its category is STRENGTH and every set passes SetValidator; an
 * empty set array is valid.
 */
public class PerformedStrengthWorkoutValidator extends Validator {

    /**
     * Written only when a set fails, so after a successful run it still holds 0 or the index from
     * an earlier failed call.
     */
    private int m_invalidSetIndex;

    /**
     * Strength exercise to validate.
     */
    private PerformedStrengthWorkout m_workout;

    /**
     * The only constructor.
     * @param workout - strength exercise to validate
     */
    public PerformedStrengthWorkoutValidator(PerformedStrengthWorkout workout) {
        this.m_workout = workout;
    }

    @Override
    public boolean validate() {
        boolean valid = false;

        if (m_workout.getType().getCategory() != PerformedWorkoutType.Category.STRENGTH) {
            setErrorCode(ErrorCode.PERFORMED_WORKOUT_TYPE_INVALID);
        }
        else {
            Set[] sets = m_workout.getSets();
            for (int i=0; i<sets.length; i++) {
                SetValidator validator = new SetValidator(sets[i]);
                if (!validator.validate()) {
                    setErrorCode(validator.getErrorCode());
                    m_invalidSetIndex = i;
                    // Stops at the first bad set, so later sets are not checked.
                    return valid;
                }
            }
            valid = true;
            setErrorCode(ErrorCode.SUCCESS);
        }

        return valid;
    }

    /**
     * In the case of overall strength exercise invalidity, this method 
     * gets the index of the invalid set.
     * @return - Index of the invalid set; meaningless if exercise is valid.
     */
    public int getInvalidSetIndex() {
        return m_invalidSetIndex;
    }
}
