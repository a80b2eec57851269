package com.pelvidor.api.validators;

import com.pelvidor.api.ErrorCode;

import java.util.regex.Pattern;

/**
 * Base of the validators. Holds the error code of the last validate() call; it starts at
 * UNSPECIFIED, so a validator that returns before setting a code never reports SUCCESS.
 */
public abstract class Validator {

    /**
     * local-part@domain, where the domain has at least one dot and ends in a label of two or
     * more letters.
     */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    private ErrorCode m_errorCode = ErrorCode.UNSPECIFIED;

    public abstract boolean validate();

    public ErrorCode getErrorCode() {
        return m_errorCode;
    }

    protected void setErrorCode(ErrorCode errorCode) {
        this.m_errorCode = errorCode;
    }

    protected boolean matchesEmailRegex(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }
}
