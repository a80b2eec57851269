package com.pelvidor.api.validators;

import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;

import java.util.GregorianCalendar;

/**
 * Validator for creating a new exerciser account.
 */
public class CreateAccountValidator extends Validator {

    /**
     * Password string to validate if not null.
     */
    String m_password = null;

    /**
     * Exerciser to validate if not null.
     */
    Exerciser m_exerciser = null;

    /**
     * Set the Exerciser in the validator, in
     * preparation for validation.
     * @param exerciser - Exerciser object to validate.
     */
    public void setExerciser(Exerciser exerciser) {
        this.m_exerciser = exerciser;
    }

    /**
     * Set the password in the validator, in
     * preparation for validation.
     * @param password
     */
    public void setPassword(String password) {
        this.m_password = password;
    }

    @Override
    public boolean validate() {
        // Checks run in order and only the first failure's code is recorded. The exerciser must be
        // set before calling, and its birthdate is read once the earlier checks pass.
        boolean valid = false;

        if (m_exerciser.getEmail() == null || m_exerciser.getEmail().isEmpty()) {
            setErrorCode(ErrorCode.EMAIL_CANNOT_BE_EMPTY);
        } else if (!matchesEmailRegex(m_exerciser.getEmail())) {
            setErrorCode(ErrorCode.EMAIL_FORMAT_INVALID);
        } else if (m_exerciser.getDisplayName() == null || m_exerciser.getDisplayName().isEmpty()) {
            setErrorCode(ErrorCode.DISPLAY_NAME_CANNOT_BE_EMPTY);
        } else if ((m_exerciser.getDisplayName().length() < 1) || (m_exerciser.getDisplayName().length() > 10)) {
            setErrorCode(ErrorCode.DISPLAY_NAME_LENGTH_INVALID);
        } else if (m_password == null || m_password.isEmpty()) {
            setErrorCode(ErrorCode.PASSWORD_CANNOT_BE_EMPTY);
        }else if ((m_password.length() < 8) || (m_password.length() > 32)) {
            setErrorCode(ErrorCode.PASSWORD_LENGTH_INVALID);
        } else if (!isExerciserAtLeast13YearsOld()) {
            setErrorCode(ErrorCode.EXERCISER_TOO_YOUNG);
        } else {
            valid = true;
            setErrorCode(ErrorCode.SUCCESS);
        }

        return valid;
    }


    /**
     * True when the birthdate is on or before the same moment 13 years ago, measured from now.
     */
    private boolean isExerciserAtLeast13YearsOld() {
        GregorianCalendar youngestBirthdate = new GregorianCalendar();
        youngestBirthdate.add(GregorianCalendar.YEAR, -13);
        GregorianCalendar birthdate = m_exerciser.getBirthdate();
        return birthdate.compareTo(youngestBirthdate)!=1;
    }
}
