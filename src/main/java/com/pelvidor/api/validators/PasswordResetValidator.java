package com.pelvidor.api.validators;

import com.pelvidor.api.ErrorCode;

/**
 * Validator for Requesting a Password Reset
 */
public class PasswordResetValidator extends Validator {

    /**
     * Email address to validate if not null.
     */
    String m_email = null;

    /**
     * Set the email address in the validator, in
     * preparation for validation.
     * @param email
     */
    public void setEmail(String email) {
        this.m_email = email;
    }

    @Override
    public boolean validate() {
        // An empty email is reported separately from a bad format. The error code is set on every
        // call, SUCCESS when both checks pass.
        boolean valid = false;

        if (m_email == null || m_email.isEmpty()) {
            setErrorCode(ErrorCode.EMAIL_CANNOT_BE_EMPTY);
        } else if (!matchesEmailRegex(m_email)) {
            setErrorCode(ErrorCode.EMAIL_FORMAT_INVALID);
        } else {
            valid = true;
            setErrorCode(ErrorCode.SUCCESS);
        }

        return valid;
    }
}
