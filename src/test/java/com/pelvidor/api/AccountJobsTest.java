/*
 * Drives each account job end to end through the AccountManager singleton. Each test checks the
 * AccountEvent type, the error code and the cached state that come back. The helpers signUp,
 * exerciser, PASSWORD, await and m_server are inherited from StandInTestBase; await yields the
 * finished job's event. Some tests change the server's token behaviour to exercise the refresh
 * paths.
 */
package com.pelvidor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvidor.api.tasks.AccountTask;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The api's jobs, each through AccountManager as the app calls it, on the FitnessServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends StandInTestBase {

    @Test
    public void createAccountThenSignIn() throws Exception {
        AccountManager accountManager = AccountManager.getInstance();
        // Right after createAccount the exerciser and its links are already loaded, including
        // FITNESS_PROGRESS.
        assertEquals(AccountEvent.Type.ACCOUNT_CREATED, await(accountManager.createAccount(exerciser("ann@example.com", "Ann"), PASSWORD)).getType());
        assertNotNull(accountManager.getExerciser().getLinks().getLink(ExerciserLinks.FITNESS_PROGRESS));

        // A wrong password must give SIGN_IN_FAILED with INVALID_USER_CREDENTIALS, not a generic
        // error.
        AccountEvent wrong = await(accountManager.signIn("ann@example.com", "wrong-password"));
        assertEquals(AccountEvent.Type.SIGN_IN_FAILED, wrong.getType());
        assertEquals(ErrorCode.INVALID_USER_CREDENTIALS, wrong.getErrorCode());

        // After the failed attempt, signing in with the right password must succeed and load the
        // display name again.
        assertEquals(AccountEvent.Type.SIGNED_IN, await(accountManager.signIn("ann@example.com", PASSWORD)).getType());
        assertTrue(accountManager.isSignedIn());
        assertEquals("Ann", accountManager.getExerciser().getDisplayName());
    }

    @Test
    public void passwordReset() throws Exception {
        AccountManager accountManager = AccountManager.getInstance();
        await(accountManager.createAccount(exerciser("ann@example.com", "Ann"), PASSWORD));

        assertEquals(AccountEvent.Type.PASSWORD_RESET_REQUESTED, await(accountManager.createPasswordResetRequest("ann@example.com", "en_US")).getType());
        // An unknown email must fail with EMAIL_NOT_FOUND.
        AccountEvent unknown = await(accountManager.createPasswordResetRequest("nobody@example.com", "en_US"));
        assertEquals(AccountEvent.Type.PASSWORD_RESET_REQUEST_FAILED, unknown.getType());
        assertEquals(ErrorCode.EMAIL_NOT_FOUND, unknown.getErrorCode());
    }

    @Test
    public void weeklyGoal() throws Exception {
        signUp("ann@example.com");
        AccountManager accountManager = AccountManager.getInstance();
        WeeklyFitnessGoal goal = new WeeklyFitnessGoal();
        goal.setGoalType(WeeklyFitnessGoal.GoalType.DURATION);
        goal.setNumberOfWorkouts(3);
        goal.setWorkoutTarget(1800);

        assertEquals(AccountEvent.Type.WEEKLY_FITNESS_GOAL_CREATED, await(accountManager.createWeeklyFitnessGoal(goal)).getType());
        // The weekly target is the number of workouts times the per-workout target: 3 × 1800 =
        // 5400, compared exactly.
        assertEquals(5400.0, accountManager.getWeeklyFitnessGoal().getWeeklyTarget(), 0.0);
        assertEquals(AccountEvent.Type.WEEKLY_FITNESS_GOALS_UPDATED, await(accountManager.retrieveWeeklyFitnessGoals()).getType());
        // After the goals are fetched again, the goal created just now must be found for today.
        WeeklyFitnessGoal found = accountManager.getGoalOnLocalDate(LocalDate.now());
        assertEquals(WeeklyFitnessGoal.GoalType.DURATION, found.getGoalType());
        assertEquals(3, found.getNumberOfWorkouts());
    }

    @Test
    public void workoutsProgressPointsAndBadges() throws Exception {
        signUp("ann@example.com");
        AccountManager accountManager = AccountManager.getInstance();
        PerformedCardioWorkout cardio = new PerformedCardioWorkout(PerformedWorkoutType.TREADMILL, 1800, 6.0f, 300);
        assertEquals(AccountEvent.Type.PERFORMED_CARDIO_WORKOUT_CREATED, await(accountManager.createPerformedCardioWorkout(cardio)).getType());
        // The app keys workouts by their second, so the strength workout, stamped at receipt, comes a second later.
        Thread.sleep(1000);
        // Set here is a type in this package, not java.util.Set; it holds two sets of 42.5, with
        // 10 and then 8.
        PerformedStrengthWorkout strength = new PerformedStrengthWorkout(PerformedWorkoutType.CHESTPRESS, new Set[] { new Set(42.5f, 10), new Set(42.5f, 8) });
        assertEquals(AccountEvent.Type.PERFORMED_STRENGTH_WORKOUT_CREATED, await(accountManager.createPerformedStrengthWorkout(strength)).getType());

        assertEquals(AccountEvent.Type.PERFORMED_WORKOUTS_UPDATED, await(accountManager.retrievePerformedWorkouts()).getType());
        // A window from yesterday to tomorrow takes in both workouts made just now.
        assertEquals(2, accountManager.getPerformedWorkouts(LocalDate.now().minusDays(1), LocalDate.now().plusDays(1)).size());

        assertEquals(AccountEvent.Type.RETRIEVED_FITNESS_PROGRESS, await(accountManager.retrieveFitnessProgress()).getType());
        // Both workouts count toward the week, but only the cardio one adds distance, so the
        // distance is 6.0; the lifetime duration of 1800 shows the strength workout adds no
        // duration.
        assertEquals(2, accountManager.getWeeklyFitnessProgress().getTotalWorkouts());
        assertEquals(6.0, accountManager.getWeeklyFitnessProgress().getCompletedDistance(), 1e-6);
        assertEquals(2, accountManager.getLifetimeTotals().getWorkouts());
        assertEquals(1800.0, accountManager.getLifetimeTotals().getDuration(), 1e-6);

        assertEquals(AccountEvent.Type.POINT_AWARDS_UPDATED, await(accountManager.retrievePointAwards()).getType());
        // The awards summed over the past year must equal the lifetime points, so no award is
        // missing or counted twice.
        int points = 0;
        for (PointAward award : accountManager.getPointAwards(LocalDate.now().minusYears(1), LocalDate.now().plusDays(1)))
            points += award.getPoints();
        assertEquals(accountManager.getLifetimeTotals().getPoints(), points);
        PointAward cardioAward = accountManager.getPointAwards(PointAwardType.CARDIO_WORKOUT_DURATION, LocalDate.now().minusDays(1), LocalDate.now().plusDays(1)).get(0);
        // getPerformedWorkout leads from an award back to its workout: the cardio award maps to
        // the workout of 1800.
        assertEquals(1800, accountManager.getPerformedWorkout(cardioAward).getDuration());

        assertEquals(AccountEvent.Type.BADGE_AWARDS_UPDATED, await(accountManager.retrieveBadgeAwards()).getType());
        List<String> awarded = new ArrayList<>();
        for (ProgressBadgeAward award : accountManager.getProgressBadgeAwards(null, null))
            awarded.add(award.getBadgeLink().replaceFirst(".*/", ""));
        assertTrue(awarded.contains("distance-5mi"));
        assertTrue(awarded.contains("workout-1"));
        // A distance of 6.0 earns the 5-mile badge but not the 10-mile one.
        assertFalse(awarded.contains("distance-10mi"));
        assertEquals(AccountEvent.Type.BADGES_UPDATED, await(accountManager.retrieveBadges()).getType());
        // The badge details come from a separate fetch; the first award's link must resolve to the
        // badge named 5 Miles.
        assertEquals("5 Miles", accountManager.getProgressBadge(accountManager.getProgressBadgeAwards(null, null).get(0).getBadgeLink()).getName());
        // With 6.0 done in US units, the next distance badge is the one at 10.0.
        assertEquals(10.0, accountManager.getNextDistanceBadge(6.0, MeasurementSystem.US).getValue(), 0.0);
    }

    @Test
    public void replaceExerciserAccount() throws Exception {
        AccountManager accountManager = AccountManager.getInstance();
        // Bob's account exists only so that his email is taken; Ann then signs up and becomes the
        // current exerciser.
        await(accountManager.createAccount(exerciser("bob@example.com", "Bob"), PASSWORD));
        signUp("ann@example.com");

        // A successful replace updates the cached exerciser's display name.
        assertEquals(AccountEvent.Type.EXERCISER_ACCOUNT_REPLACED, await(accountManager.replaceExerciserAccount(exerciser("ann@example.com", "Annie"))).getType());
        assertEquals("Annie", accountManager.getExerciser().getDisplayName());
        // Asking for Bob's email must fail with EMAIL_ALREADY_EXISTS, which comes from the 400
        // duplicate-email branch of ReplaceExerciserAccountRequest.
        AccountEvent taken = await(accountManager.replaceExerciserAccount(exerciser("bob@example.com", "Annie")));
        assertEquals(AccountEvent.Type.EXERCISER_ACCOUNT_REPLACEMENT_FAILED, taken.getType());
        assertEquals(ErrorCode.EMAIL_ALREADY_EXISTS, taken.getErrorCode());
    }

    @Test
    public void expiredAccessTokenIsRefreshed() throws Exception {
        // Tokens issued during sign-up live for 1 second; later tokens live for 3600, so the
        // refreshed token stays valid.
        m_server.setTokenLifetime(1);
        signUp("ann@example.com");
        m_server.setTokenLifetime(3600);
        String expired = AccountTask.getPasswordAccessToken().getAccessToken();
        // 1100 ms outlasts the 1-second lifetime, so the next call meets an expired token.
        Thread.sleep(1100);

        assertEquals(AccountEvent.Type.RETRIEVED_FITNESS_PROGRESS, await(AccountManager.getInstance().retrieveFitnessProgress()).getType());
        // The call succeeds and the token string has changed, which shows a refresh took place.
        assertNotEquals(expired, AccountTask.getPasswordAccessToken().getAccessToken());
    }

    @Test
    public void pointAwardsRetriedAfterATokenRefreshAreKeptOnce() throws Exception {
        signUp("ann@example.com");
        // The first week's request succeeds, the second one's token is rejected, and the task refreshes it and starts again.
        m_server.rejectTokenAtRequest(2);

        AccountManager accountManager = AccountManager.getInstance();
        assertEquals(AccountEvent.Type.POINT_AWARDS_UPDATED, await(accountManager.retrievePointAwards()).getType());
        // Exactly one award across the two weeks: the retry must not add the first week's award a
        // second time.
        assertEquals(1, accountManager.getPointAwards(LocalDate.now().minusWeeks(1), LocalDate.now()).size());
    }

    @Test
    public void signOutClearsAccount() throws Exception {
        signUp("ann@example.com");
        AccountManager accountManager = AccountManager.getInstance();
        // Progress is fetched first, so there are lifetime totals for sign-out to clear.
        await(accountManager.retrieveFitnessProgress());

        assertEquals(AccountEvent.Type.SIGNED_OUT, await(accountManager.signOut()).getType());
        assertFalse(accountManager.isSignedIn());
        // Sign-out drops both the exerciser and the cached totals.
        assertNull(accountManager.getExerciser());
        assertNull(accountManager.getLifetimeTotals());
    }
}
