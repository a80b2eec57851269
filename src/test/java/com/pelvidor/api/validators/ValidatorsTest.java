/*
 * Runs each validator on inputs just inside and just outside each of its limits, and checks both
 * the boolean from validate() and the error code it leaves behind. Every failing case changes one
 * field of an otherwise valid input. Where more than one field is bad, the code expected is the
 * one for the field checked first. Birthdates are computed from today, so the age limit is tested
 * one day either side whenever the tests run.
 */
package com.pelvidor.api.validators;

import static org.junit.Assert.assertEquals;

import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.PerformedWorkoutType;
import com.pelvidor.api.Set;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.WeeklyFitnessGoal.GoalType;

import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The validators' rules: every error code each one gives, the limits of its ranges, and a valid
 * case.
 */
public class ValidatorsTest {

    /**
     * Ten characters, the longest display name accepted; one character more gives
     * DISPLAY_NAME_LENGTH_INVALID.
     */
    private static final String TEN_CHARS = "Annabelle1";

    /**
     * validate() must return true exactly when the code is SUCCESS, so checking both catches a
     * validator whose result and code disagree.
     */
    private static void check(ErrorCode expected, Validator validator) {
        assertEquals(expected == ErrorCode.SUCCESS, validator.validate());
        assertEquals(expected, validator.getErrorCode());
    }

    /** A birthdate the given number of years ago, moved by the given number of days. */
    private static GregorianCalendar yearsAgo(int years, int days) {
        // Years are taken off first and days added after; yearsAgo(13, -1) is someone who turned
        // 13 yesterday, and yearsAgo(13, 1) someone who turns 13 tomorrow.
        GregorianCalendar birthdate = new GregorianCalendar();
        birthdate.add(GregorianCalendar.YEAR, -years);
        birthdate.add(GregorianCalendar.DAY_OF_MONTH, days);
        return birthdate;
    }

    /**
     * Sets only the required fields, leaving every optional one unset.
     */
    private static Exerciser exerciser(String email, String displayName, GregorianCalendar birthdate) {
        Exerciser exerciser = new Exerciser();
        exerciser.setEmail(email);
        exerciser.setDisplayName(displayName);
        exerciser.setBirthdate(birthdate);
        return exerciser;
    }

    private static CreateAccountValidator createAccount(Exerciser exerciser, String password) {
        CreateAccountValidator validator = new CreateAccountValidator();
        validator.setExerciser(exerciser);
        validator.setPassword(password);
        return validator;
    }

    @Test
    public void createAccountValidator() {
        // Old enough by one day, so age never decides the earlier cases.
        GregorianCalendar thirteen = yearsAgo(13, -1);
        // The cases follow the order the checks run: email, display name, password, then age.
        check(ErrorCode.EMAIL_CANNOT_BE_EMPTY, createAccount(exerciser("", "Ann", thirteen), "password"));
        // A domain without a dot is rejected.
        check(ErrorCode.EMAIL_FORMAT_INVALID, createAccount(exerciser("ann@example", "Ann", thirteen), "password"));
        check(ErrorCode.DISPLAY_NAME_CANNOT_BE_EMPTY, createAccount(exerciser("ann@example.com", "", thirteen), "password"));
        check(ErrorCode.DISPLAY_NAME_LENGTH_INVALID, createAccount(exerciser("ann@example.com", TEN_CHARS + "x", thirteen), "password"));
        // A null password counts as empty, not as a length error.
        check(ErrorCode.PASSWORD_CANNOT_BE_EMPTY, createAccount(exerciser("ann@example.com", "Ann", thirteen), null));
        // 7 and 33 characters fail while 8 and 32 pass below, so the accepted length runs from 8
        // to 32 inclusive.
        check(ErrorCode.PASSWORD_LENGTH_INVALID, createAccount(exerciser("ann@example.com", "Ann", thirteen), "1234567"));
        check(ErrorCode.PASSWORD_LENGTH_INVALID, createAccount(exerciser("ann@example.com", "Ann", thirteen), "123456789012345678901234567890123"));
        // One day short of 13 is too young.
        check(ErrorCode.EXERCISER_TOO_YOUNG, createAccount(exerciser("ann@example.com", "Ann", yearsAgo(13, 1)), "password"));
        // A single-character display name is the shortest accepted.
        check(ErrorCode.SUCCESS, createAccount(exerciser("ann@example.com", "A", thirteen), "12345678"));
        // A dotted name and a subdomain are both accepted in the email.
        check(ErrorCode.SUCCESS, createAccount(exerciser("ann.lee@mail.example.com", TEN_CHARS, thirteen), "12345678901234567890123456789012"));
    }

    @Test
    public void passwordResetValidator() {
        PasswordResetValidator validator = new PasswordResetValidator();
        // An email never set is treated the same as an empty one.
        check(ErrorCode.EMAIL_CANNOT_BE_EMPTY, validator);
        validator.setEmail("");
        check(ErrorCode.EMAIL_CANNOT_BE_EMPTY, validator);
        // Without an @ the format is invalid.
        validator.setEmail("ann.example.com");
        check(ErrorCode.EMAIL_FORMAT_INVALID, validator);
        validator.setEmail("ann@example.com");
        check(ErrorCode.SUCCESS, validator);
    }

    @Test
    public void replaceExerciserAccountValidator() {
        ReplaceExerciserAccountValidator validator = new ReplaceExerciserAccountValidator();
        // Without an exerciser the code is not SUCCESS, so the task does not go on to the network.
        check(ErrorCode.UNSPECIFIED, validator);

        GregorianCalendar thirteen = yearsAgo(13, -1);
        validator.setExerciser(exerciser("", "Ann", thirteen));
        check(ErrorCode.EMAIL_CANNOT_BE_EMPTY, validator);
        // An @ with no domain after it is invalid.
        validator.setExerciser(exerciser("ann@", "Ann", thirteen));
        check(ErrorCode.EMAIL_FORMAT_INVALID, validator);
        validator.setExerciser(exerciser("ann@example.com", "", thirteen));
        check(ErrorCode.DISPLAY_NAME_CANNOT_BE_EMPTY, validator);
        validator.setExerciser(exerciser("ann@example.com", TEN_CHARS + "x", thirteen));
        check(ErrorCode.DISPLAY_NAME_LENGTH_INVALID, validator);
        validator.setExerciser(exerciser("ann@example.com", "Ann", yearsAgo(13, 1)));
        check(ErrorCode.EXERCISER_TOO_YOUNG, validator);

        // Only the required fields set: valid.
        Exerciser exerciser = exerciser("ann@example.com", TEN_CHARS, thirteen);
        validator.setExerciser(exerciser);
        check(ErrorCode.SUCCESS, validator);

        // Each optional field is made valid before the next one is tested, because only the first
        // failure is reported.
        exerciser.setGender("X");
        check(ErrorCode.EXERCISER_GENDER_INVALID, validator);
        exerciser.setGender("F");
        // Height runs from 0 to 95.0: 95.01 and -0.01 both fail.
        exerciser.setHeight(95.01);
        check(ErrorCode.EXERCISER_HEIGHT_OUT_OF_RANGE, validator);
        exerciser.setHeight(-0.01);
        check(ErrorCode.EXERCISER_HEIGHT_OUT_OF_RANGE, validator);
        exerciser.setHeight(95.0);
        // A valid height is rejected unless it is in inches.
        exerciser.setHeightIsInches(false);
        check(ErrorCode.EXERCISER_HEIGHT_UNIT_INVALID, validator);
        exerciser.setHeightIsInches(true);
        // Weight runs from 0 to 999.99: 1000 and -0.01 fail.
        exerciser.setWeight(1000.0);
        check(ErrorCode.EXERCISER_WEIGHT_OUT_OF_RANGE, validator);
        exerciser.setWeight(-0.01);
        check(ErrorCode.EXERCISER_WEIGHT_OUT_OF_RANGE, validator);
        exerciser.setWeight(999.99);
        // A valid weight is rejected unless it is in pounds.
        exerciser.setWeightIsPounds(false);
        check(ErrorCode.EXERCISER_WEIGHT_UNIT_INVALID, validator);
        exerciser.setWeightIsPounds(true);
        // BMI runs from 0 to 99.99: 100 and -0.01 fail.
        exerciser.setBmi(100.0);
        check(ErrorCode.EXERCISER_BMI_OUT_OF_RANGE, validator);
        exerciser.setBmi(-0.01);
        check(ErrorCode.EXERCISER_BMI_OUT_OF_RANGE, validator);
        exerciser.setBmi(99.99);
        // A lower-case country part fails, and so does a third part after the country.
        exerciser.setLocale("en_us");
        check(ErrorCode.EXERCISER_LOCALE_INVALID, validator);
        exerciser.setLocale("en_US_POSIX");
        check(ErrorCode.EXERCISER_LOCALE_INVALID, validator);
        exerciser.setLocale("en_US");
        check(ErrorCode.SUCCESS, validator);

        // The lower limits of every optional field are valid too.
        exerciser.setHeight(0.0);
        exerciser.setWeight(0.0);
        exerciser.setBmi(0.0);
        // A language alone is accepted.
        exerciser.setLocale("en");
        check(ErrorCode.SUCCESS, validator);
    }

    @Test
    public void performedCardioWorkoutValidator() {
        PerformedWorkoutType cardio = PerformedWorkoutType.TREADMILL;
        // ABDOMINAL is refused as a cardio type; this constructor takes no timestamp.
        check(ErrorCode.PERFORMED_WORKOUT_TYPE_INVALID, new PerformedCardioWorkoutValidator(
                new PerformedCardioWorkout(PerformedWorkoutType.ABDOMINAL, 1800, 3.0f, 250)));
        // Duration must be between 1 and 99999: 0 and 100000 fail.
        check(ErrorCode.PERFORMED_DURATION_BELOW_MIN, new PerformedCardioWorkoutValidator(
                new PerformedCardioWorkout(cardio, 0, 3.0f, 250)));
        check(ErrorCode.PERFORMED_DURATION_ABOVE_MAX, new PerformedCardioWorkoutValidator(
                new PerformedCardioWorkout(cardio, 100000, 3.0f, 250)));
        // Distance runs from 0 to 999.999: -0.001 and 1000 fail.
        check(ErrorCode.PERFORMED_DISTANCE_OUT_OF_RANGE, new PerformedCardioWorkoutValidator(
                new PerformedCardioWorkout(cardio, 1800, -0.001f, 250)));
        check(ErrorCode.PERFORMED_DISTANCE_OUT_OF_RANGE, new PerformedCardioWorkoutValidator(
                new PerformedCardioWorkout(cardio, 1800, 1000.0f, 250)));
        // Calories run from 0 to 9999: -1 and 10000 fail.
        check(ErrorCode.PERFORMED_CALORIES_OUT_OF_RANGE, new PerformedCardioWorkoutValidator(
                new PerformedCardioWorkout(cardio, 1800, 3.0f, -1)));
        check(ErrorCode.PERFORMED_CALORIES_OUT_OF_RANGE, new PerformedCardioWorkoutValidator(
                new PerformedCardioWorkout(cardio, 1800, 3.0f, 10000)));
        // Both lower and upper limits pass.
        check(ErrorCode.SUCCESS, new PerformedCardioWorkoutValidator(
                new PerformedCardioWorkout(cardio, 1, 0.0f, 0)));
        check(ErrorCode.SUCCESS, new PerformedCardioWorkoutValidator(
                new PerformedCardioWorkout(cardio, 99999, 999.999f, 9999)));
    }

    @Test
    public void performedStrengthWorkoutValidator() {
        PerformedWorkoutType strength = PerformedWorkoutType.ABDOMINAL;
        // TREADMILL is refused as a strength type even with no sets to check.
        check(ErrorCode.PERFORMED_WORKOUT_TYPE_INVALID, new PerformedStrengthWorkoutValidator(
                new PerformedStrengthWorkout(PerformedWorkoutType.TREADMILL, new Set[0])));

        // The first bad set gives its code and index.
        PerformedStrengthWorkoutValidator validator = new PerformedStrengthWorkoutValidator(
                new PerformedStrengthWorkout(strength, new Set[] { new Set(50f, 10), new Set(50f, 0), new Set(-1f, 10) }));
        // The set at index 1 (0 reps) is reported rather than the one at index 2 (weight -1), so
        // the index is zero-based and points at the first bad set.
        check(ErrorCode.SET_REPS_OUT_OF_RANGE, validator);
        assertEquals(1, validator.getInvalidSetIndex());

        // An empty set array is valid.
        check(ErrorCode.SUCCESS, new PerformedStrengthWorkoutValidator(new PerformedStrengthWorkout(strength, new Set[0])));
        check(ErrorCode.SUCCESS, new PerformedStrengthWorkoutValidator(
                new PerformedStrengthWorkout(strength, new Set[] { new Set(50f, 10), new Set(60f, 8) })));
    }

    @Test
    public void setValidator() {
        // Set weight runs from 0 to 999.99 and reps from 1 to 99, as the passing cases at the end
        // show.
        check(ErrorCode.SET_WEIGHT_OUT_OF_RANGE, new SetValidator(new Set(-0.01f, 10)));
        check(ErrorCode.SET_WEIGHT_OUT_OF_RANGE, new SetValidator(new Set(1000f, 10)));
        // Weight is checked before reps.
        check(ErrorCode.SET_WEIGHT_OUT_OF_RANGE, new SetValidator(new Set(1000f, 0)));
        check(ErrorCode.SET_REPS_OUT_OF_RANGE, new SetValidator(new Set(50f, 0)));
        check(ErrorCode.SET_REPS_OUT_OF_RANGE, new SetValidator(new Set(50f, 100)));
        check(ErrorCode.SUCCESS, new SetValidator(new Set(0f, 1)));
        check(ErrorCode.SUCCESS, new SetValidator(new Set(999.99f, 99)));
    }

    /**
     * The measurement system decides how a distance target is read.
     */
    private static WeeklyFitnessGoalValidator goal(GoalType type, double target, MeasurementSystem system) {
        WeeklyFitnessGoal goal = new WeeklyFitnessGoal();
        goal.setGoalType(type);
        goal.setWorkoutTarget(target);
        return new WeeklyFitnessGoalValidator(goal, system);
    }

    @Test
    public void weeklyFitnessGoalValidator() {
        MeasurementSystem us = MeasurementSystem.US;
        // Calorie targets run from 100 to 1000 inclusive.
        check(ErrorCode.VALUE_LESS_THAN_MINIMUM, goal(GoalType.CALORIES, 99, us));
        check(ErrorCode.VALUE_GREATER_THAN_MAXIMUM, goal(GoalType.CALORIES, 1001, us));
        check(ErrorCode.SUCCESS, goal(GoalType.CALORIES, 100, us));
        check(ErrorCode.SUCCESS, goal(GoalType.CALORIES, 1000, us));

        // Duration targets run from 600 to 7200 inclusive.
        check(ErrorCode.VALUE_LESS_THAN_MINIMUM, goal(GoalType.DURATION, 599, us));
        check(ErrorCode.VALUE_GREATER_THAN_MAXIMUM, goal(GoalType.DURATION, 7201, us));
        check(ErrorCode.SUCCESS, goal(GoalType.DURATION, 600, us));
        check(ErrorCode.SUCCESS, goal(GoalType.DURATION, 7200, us));

        // US: 1 to 50 miles.
        check(ErrorCode.VALUE_LESS_THAN_MINIMUM, goal(GoalType.DISTANCE, 0.99, us));
        check(ErrorCode.VALUE_GREATER_THAN_MAXIMUM, goal(GoalType.DISTANCE, 50.01, us));
        check(ErrorCode.SUCCESS, goal(GoalType.DISTANCE, 1.0, us));
        check(ErrorCode.SUCCESS, goal(GoalType.DISTANCE, 50.0, us));

        // Metric: the target in miles must come to 1 to 80 km.
        MeasurementSystem metric = MeasurementSystem.METRIC;
        // At 1.609344 km per mile, 0.62 comes to about 0.998 km, below 1, and 0.63 to about 1.014
        // km.
        check(ErrorCode.VALUE_LESS_THAN_MINIMUM, goal(GoalType.DISTANCE, 0.62, metric));
        // 50.0 comes to about 80.47 km, above 80, while 49.7 comes to about 79.98 km and passes.
        check(ErrorCode.VALUE_GREATER_THAN_MAXIMUM, goal(GoalType.DISTANCE, 50.0, metric));
        check(ErrorCode.SUCCESS, goal(GoalType.DISTANCE, 0.63, metric));
        check(ErrorCode.SUCCESS, goal(GoalType.DISTANCE, 49.7, metric));
    }
}
