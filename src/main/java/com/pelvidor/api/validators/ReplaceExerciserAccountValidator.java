package com.pelvidor.api.validators;

import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Validator for replacing an Exerciser account.
 * This implementation provides the same validation as that
 * done by CreateAccountValidator, plus additional validations
 * for optional fields if required ("must be set").
 */
public class ReplaceExerciserAccountValidator extends Validator {

    /**
     * Minimum allowed height in inches.
     */
    private final double MIN_HEIGHT = 0.0;

    /**
     * Maximum allowed height in inches.
     */
    private final double MAX_HEIGHT = 95.0;

    /**
     *  Minimum allowed weight in pounds.
     */
    private final double MIN_WEIGHT = 0.0;

    /**
     *   Maximum allowed weight in pounds.
     */
    private final double MAX_WEIGHT = 999.99;

    /**
     * Minimum allowed BMI.
     */
    private final double MIN_BMI = 0.0;

    /**
     * Maximum allowed BMI.
     */
    private final double MAX_BMI = 99.99;

    /**
     * Exerciser to validate if not null.
     */
    private Exerciser m_exerciser = null;

    /**
     * No-args constructor.
     */
    public ReplaceExerciserAccountValidator() {
    }

    /**
     * Set the Exerciser in the validator, in
     * preparation for validation.
     * @param exerciser - Exerciser object to validate.
     */
    public void setExerciser(Exerciser exerciser) {
        this.m_exerciser = exerciser;
    }

    @Override
    public boolean validate() {
        boolean valid = false;

        // With no exerciser the result is false, and the error code is left as it was.
        if (m_exerciser == null) {
            // logic error, client has not set the Exerciser
        }
        else if (!m_exerciser.isEmailSet()) {
            setErrorCode(ErrorCode.EMAIL_CANNOT_BE_EMPTY);
        } else if (!matchesEmailRegex(m_exerciser.getEmail())) {
            setErrorCode(ErrorCode.EMAIL_FORMAT_INVALID);
        } else if (!m_exerciser.isDisplayNameSet()) {
            setErrorCode(ErrorCode.DISPLAY_NAME_CANNOT_BE_EMPTY);
        } else if ((m_exerciser.getDisplayName().length() < 1) || (m_exerciser.getDisplayName().length() > 10)) {
            setErrorCode(ErrorCode.DISPLAY_NAME_LENGTH_INVALID);
        } else if (!isExerciserAtLeast13YearsOld()) {
            setErrorCode(ErrorCode.EXERCISER_TOO_YOUNG);
        } else if (m_exerciser.isGenderSet() && !"M".equals(m_exerciser.getGender()) && !"F".equals(m_exerciser.getGender())) {
            setErrorCode(ErrorCode.EXERCISER_GENDER_INVALID);
        } else if (m_exerciser.isHeightSet() && ((m_exerciser.getHeight() < MIN_HEIGHT) || (m_exerciser.getHeight() > MAX_HEIGHT))) {
            setErrorCode(ErrorCode.EXERCISER_HEIGHT_OUT_OF_RANGE);
        } else if (!m_exerciser.getHeightIsInches()) {
            setErrorCode(ErrorCode.EXERCISER_HEIGHT_UNIT_INVALID);
        } else if (m_exerciser.isWeightSet() && ((m_exerciser.getWeight() < MIN_WEIGHT) || (m_exerciser.getWeight() > MAX_WEIGHT))) {
            setErrorCode(ErrorCode.EXERCISER_WEIGHT_OUT_OF_RANGE);
        } else if (!m_exerciser.getWeightIsPounds()) {
            setErrorCode(ErrorCode.EXERCISER_WEIGHT_UNIT_INVALID);
        } else if (m_exerciser.isBmiSet() && ((m_exerciser.getBmi() < MIN_BMI) || (m_exerciser.getBmi() > MAX_BMI))) {
            setErrorCode(ErrorCode.EXERCISER_BMI_OUT_OF_RANGE);
        } else if (m_exerciser.isLocaleSet() && !isLocaleValid()) {
            setErrorCode(ErrorCode.EXERCISER_LOCALE_INVALID);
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

    private boolean isLocaleValid() {
        boolean valid = false;

        // Accepts "en" or "en_US" forms: a lowercase ISO language code, optionally followed by an
        // uppercase ISO country code. Case matters, so "en_us" fails, and three parts fail. "en_"
        // splits to just "en" and passes.
        String[] parts = m_exerciser.getLocale().split("_");
        if ( (parts.length == 1) || (parts.length == 2) ) {
            List<String> langs = Arrays.asList(Locale.getISOLanguages());
            if (langs.contains(parts[0])) {
                if (parts.length == 2) {
                    List<String> countries = Arrays.asList(Locale.getISOCountries());
                    if (!countries.contains(parts[1])) {
                        return valid;
                    }
                }
                valid = true;
            }
        }

        return valid;
    }
}
