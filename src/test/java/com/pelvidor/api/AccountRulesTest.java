package com.pelvidor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvidor.api.tasks.AccountTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the api's jobs rest on: the task queue, range queries, goal arithmetic and persistence. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends StandInTestBase {
    /**
     * A Monday, so MONDAY to MONDAY.plusDays(6) is exactly one Monday-to-Sunday week, which the
     * week-bound goal sums below depend on.
     */
    private static final LocalDate MONDAY = new LocalDate(2024, 3, 4);

    @Test
    public void taskQueueRunsFirstInFirstOutAndSignOutDropsPendingTasks() throws Exception {
        // The retrieve tasks below need a signed-in account.
        signUp("ann@example.com");
        AccountManager accountManager = AccountManager.getInstance();
        List<AccountEvent.Type> events = new ArrayList<>();
        // The listener keeps event types in delivery order, which is what the queue-order
        // assertion compares.
        accountManager.addListener(event -> events.add(event.getType()));

        // Three tasks are queued at once; the assertions expect only the first to start while
        // later ones wait their turn.
        UUID first = accountManager.retrieveBadgeAwards();
        UUID second = accountManager.retrievePointAwards();
        UUID third = accountManager.retrievePerformedWorkouts();
        assertEquals(TaskState.IN_PROGRESS, accountManager.getTaskState(first));
        assertEquals(TaskState.PENDING, accountManager.getTaskState(third));
        // Awaiting the last task is enough to drain the queue, because it cannot finish before the
        // two ahead of it.
        await(third);
        assertEquals(Arrays.asList(AccountEvent.Type.BADGE_AWARDS_UPDATED, AccountEvent.Type.POINT_AWARDS_UPDATED,
                AccountEvent.Type.PERFORMED_WORKOUTS_UPDATED), events);
        assertEquals(TaskState.COMPLETED, accountManager.getTaskState(second));

        // The point task starts at once and the badge task waits behind it; queuing signOut is
        // expected to remove the waiting task but let the running one finish.
        UUID running = accountManager.retrievePointAwards();
        UUID dropped = accountManager.retrieveBadgeAwards();
        UUID signOut = accountManager.signOut();
        assertEquals(TaskState.NON_EXISTENT, accountManager.getTaskState(dropped));
        assertEquals(TaskState.IN_PROGRESS, accountManager.getTaskState(running));
        assertEquals(AccountEvent.Type.SIGNED_OUT, await(signOut).getType());
        assertEquals(AccountEvent.Type.POINT_AWARDS_UPDATED, accountManager.getGeneratedEvents(running).get(0).getType());
        // A dropped task leaves no events behind.
        assertTrue(accountManager.getGeneratedEvents(dropped).isEmpty());
    }

    @Test
    public void rangeQueriesIncludeBothEndsAndGoalOnDateTakesTheLatestGoalBefore() throws Exception {
        AccountManager accountManager = AccountManager.getInstance();
        AccountData data = accountData();
        DateTime start = MONDAY.toDateTimeAtStartOfDay();
        // start is Monday midnight and end is Sunday at 18:00.
        DateTime end = MONDAY.plusDays(6).toDateTimeAtStartOfDay().withHourOfDay(18);
        // Four workouts: one second before start, at start, at end and one second after end.
        data.setPerformedWorkouts(new TreeSet<>(Arrays.asList(cardio(start.minusSeconds(1), 0), cardio(start, 0), cardio(end, 0), cardio(end.plusSeconds(1), 0))));
        // DateTime bounds include both ends exactly, so only the two at start and end count.
        assertEquals(2, accountManager.getPerformedWorkouts(start, end).size());
        // LocalDate bounds cover whole days, so the workout at 18:00:01 on Sunday also counts,
        // giving 3; the one a second before Monday still falls outside.
        assertEquals(3, accountManager.getPerformedWorkouts(MONDAY, MONDAY.plusDays(6)).size());

        // Awards on the day before, Monday, Sunday and the next Monday; both days at the range
        // ends count, so 2.
        data.setPointAwards(new ArrayList<>(Arrays.asList(new PointAward(PointAwardType.CREATE_FIRST_GOAL, 50, MONDAY.minusDays(1)),
                new PointAward(PointAwardType.CREATE_FIRST_GOAL, 50, MONDAY), new PointAward(PointAwardType.STRENGTH_WORKOUT_SETS, 5, MONDAY.plusDays(6)),
                new PointAward(PointAwardType.STRENGTH_WORKOUT_SETS, 5, MONDAY.plusDays(7)))));
        assertEquals(2, accountManager.getPointAwards(MONDAY, MONDAY.plusDays(6)).size());
        // Filtering by type leaves only the Sunday sets award inside the range.
        assertEquals(MONDAY.plusDays(6), accountManager.getPointAwards(PointAwardType.STRENGTH_WORKOUT_SETS, MONDAY, MONDAY.plusDays(6)).get(0).getDate());

        // "a" is at Monday midnight and "b" at 18:00 on the following Monday.
        data.setProgressBadgeAwards(new ArrayList<>(Arrays.asList(new ProgressBadgeAward("a", start), new ProgressBadgeAward("b", end.plusDays(1)))));
        // A null bound leaves that side open, so nulls on both sides return every award.
        assertEquals(2, accountManager.getProgressBadgeAwards(null, null).size());
        assertEquals("a", accountManager.getProgressBadgeAwards(null, MONDAY).get(0).getBadgeLink());
        assertEquals("b", accountManager.getProgressBadgeAwards(MONDAY.plusDays(1), null).get(0).getBadgeLink());

        WeeklyFitnessGoal first = goal(MONDAY, 3), second = goal(MONDAY.plusDays(7), 4);
        // Goals are stored newest first, so the lookup must not rely on list order.
        data.setWeeklyFitnessGoals(new ArrayList<>(Arrays.asList(second, first)));
        // A goal applies from its own day on, although its timestamp is 9:00, and holds until a
        // later goal's day; before the first goal there is none.
        assertSame(second, accountManager.getGoalOnLocalDate(MONDAY.plusDays(9)));
        assertSame(second, accountManager.getGoalOnLocalDate(MONDAY.plusDays(7)));
        assertSame(first, accountManager.getGoalOnLocalDate(MONDAY.plusDays(6)));
        assertNull(accountManager.getGoalOnLocalDate(MONDAY.minusDays(1)));
    }

    @Test
    public void goalProgressArithmetic() throws Exception {
        WeeklyFitnessGoal goal = goal(MONDAY, 4);
        goal.setGoalType(WeeklyFitnessGoal.GoalType.CALORIES);
        goal.setWorkoutTarget(250);
        // Four workouts of 250 make a 1000 total, and 250 / 1000 gives 25%.
        assertEquals(25.0, GoalUtils.getPercentageOfProgressTowardsGoal(goal, 250), 1e-9);
        // 10000 / 1000 would be 1000%, but the percentage is capped at 999.
        assertEquals(999.0, GoalUtils.getPercentageOfProgressTowardsGoal(goal, 10000), 0.0);
        // A goal with default values gives 0 rather than a division result.
        assertEquals(0.0, GoalUtils.getPercentageOfProgressTowardsGoal(new WeeklyFitnessGoal(), 50), 0.0);

        WeeklyFitnessProgress progress = new WeeklyFitnessProgress();
        progress.setCompletedCalories(900);
        progress.setEnergyInProgress(100);
        progress.setNumEnergyWorkouts(2);
        // 900 completed plus 100 in progress reaches the 1000 total, so the goal counts as
        // completed at 100%.
        assertTrue(GoalUtils.isGoalCompleted(goal, progress));
        assertEquals(100.0, GoalUtils.getPercentageOfProgressTowardsGoal(goal, progress), 1e-9);
        // The expected values match target times workouts: 3 × 250 = 750 while energy is in
        // progress, and 2 × 250 = 500 once it is 0.
        assertEquals(750.0, GoalUtils.getExpectedProgressTowardsGoal(goal, progress), 0.0);
        progress.setEnergyInProgress(0);
        // With nothing in progress only 900 of 1000 remains, so not completed.
        assertFalse(GoalUtils.isGoalCompleted(goal, progress));
        assertEquals(500.0, GoalUtils.getExpectedProgressTowardsGoal(goal, progress), 0.0);

        // Only the Monday-to-Sunday week of the date counts.
        accountData().setPerformedWorkouts(new TreeSet<>(Arrays.asList(cardio(MONDAY.toDateTimeAtStartOfDay(), 100),
                cardio(MONDAY.plusDays(6).toDateTimeAtStartOfDay().withHourOfDay(23), 200), cardio(MONDAY.plusDays(7).toDateTimeAtStartOfDay(), 400))));
        // Wednesday's week takes Monday 00:00 (100) and Sunday 23:00 (200) for 300; the next
        // Monday's 400 is left out.
        assertEquals(300.0, GoalUtils.getProgressTowardsGoalOnDate(goal, MONDAY.plusDays(2)), 0.0);
    }

    @Test
    public void persistedStateSurvivesANewAccountManager() throws Exception {
        signUp("ann@example.com");
        // Finishing a task first means its state and events exist to be saved.
        UUID progress = AccountManager.getInstance().retrieveFitnessProgress();
        await(progress);
        String token = AccountTask.getPasswordAccessToken().getAccessToken();
        // The token in memory is blanked, so seeing the old token after the reload proves it was
        // read back from disk.
        AccountTask.restorePasswordToken(new AccessToken());

        // Rebuilds the singleton over the same temporary folder.
        AccountManager restored = newAccountManager();
        assertTrue(restored.isSignedIn());
        assertEquals("ann@example.com", restored.getExerciser().getEmail());
        // The lifetime points retrieved before the reload must come back.
        assertEquals(100, restored.getLifetimeTotals().getPoints());
        assertEquals(token, AccountTask.getPasswordAccessToken().getAccessToken());
        // The task record and its events outlive the instance that ran them.
        assertEquals(TaskState.COMPLETED, restored.getTaskState(progress));
        assertEquals(AccountEvent.Type.RETRIEVED_FITNESS_PROGRESS, restored.getGeneratedEvents(progress).get(0).getType());
        // The restored instance can still queue and finish new tasks.
        assertEquals(AccountEvent.Type.RETRIEVED_FITNESS_PROGRESS, await(restored.retrieveFitnessProgress()).getType());

        await(restored.signOut());
        // Sign-out is saved too, so a further new manager starts signed out.
        assertFalse(newAccountManager().isSignedIn());
    }

    private static PerformedCardioWorkout cardio(DateTime timestamp, int calories) {
        // Only timestamp and calories vary; duration 600 and distance 1.0 sit inside the cardio
        // ranges checked in ValidatorsTest.
        return new PerformedCardioWorkout(PerformedWorkoutType.TREADMILL, 600, 1.0f, calories, timestamp);
    }

    private static WeeklyFitnessGoal goal(LocalDate date, int workouts) {
        WeeklyFitnessGoal goal = new WeeklyFitnessGoal();
        // A 9:00 timestamp makes the goal start mid-day, which the same-day lookups test.
        goal.setTimestamp(date.toDateTimeAtStartOfDay().withHourOfDay(9));
        goal.setNumberOfWorkouts(workouts);
        // Placeholder target, overwritten where a test needs a real one.
        goal.setWorkoutTarget(1.0);
        return goal;
    }
}
