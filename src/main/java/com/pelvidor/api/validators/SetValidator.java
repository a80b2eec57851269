/*
 * Checks one strength set: its weight must lie in 0.0 to 999.99 and its reps in 1 to 99, both
 * inclusive, and the first failing check sets the error code.
 */
package com.pelvidor.api.validators;

import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Set;

public class SetValidator extends Validator {

    /**
     * Min reps.
     */
    private static final int m_minReps = 1;

    /**
     * Max reps.
     */
    private static final int m_maxReps = 99;

    /**
     * Min weight.
     */
    private static final float m_minWeight = 0.0f;

    /**
     * Max weight.
     */
    private static final float m_maxWeight = 999.99f;

    /**
     * Set to validate.
     */
    Set m_set;

    /**
     * The only constructor.
     * @param set - set to validate
     */
    public SetValidator(Set set) {
        m_set = set;
    }

    @Override
    public boolean validate() {
        boolean valid = false;

        // Weight is tested before reps, so a set with weight 1000 and zero reps reports only
        // SET_WEIGHT_OUT_OF_RANGE.
        if ((m_set.getWeight() < m_minWeight) || (m_set.getWeight() > m_maxWeight)) {
            setErrorCode(ErrorCode.SET_WEIGHT_OUT_OF_RANGE);
        }
        else if ((m_set.getReps() < m_minReps)|| (m_set.getReps() > m_maxReps)) {
            setErrorCode(ErrorCode.SET_REPS_OUT_OF_RANGE);
        }
        else {
            valid = true;
            setErrorCode(ErrorCode.SUCCESS);
        }

        return valid;
    }
}
