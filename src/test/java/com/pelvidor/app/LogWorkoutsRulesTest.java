/*
 * Checks the workout-logging screens' rules: range messages and focus on the cardio entry screen,
 * leading zeros and unit conversion in what is sent, the strength screen's step limits, and how
 * pending and recent workouts are kept, counted and ordered. Each test signs up a fresh account,
 * opens a screen through the support class's open, which builds it and idles the main looper, then
 * types and taps as a user would. Where a workout goes to the server, the test waits for the
 * screen to finish, then fetches the account's workouts and reads back today's.
 */
package com.pelvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.pelvidor.api.AccountManager;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.PerformedWorkoutType;
import com.pelvidor.api.Set;
import com.pelvidor.app.activities.AddActivityActivity;
import com.pelvidor.app.activities.EnterCardioActivityActivity;
import com.pelvidor.app.activities.EnterStrengthActivityActivity;
import com.pelvidor.app.activities.PendingActivitiesActivity;
import com.pelvidor.app.activities.RecentActivitiesActivity;
import com.pelvidor.app.utils.PendingActivityPersistence;
import com.pelvidor.app.utils.RecentActivityPersistence;
import com.pelvidor.app.utils.TimeUtils;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules and error paths that the workout-logging screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LogWorkoutsRulesTest extends LogWorkoutsSupport {

    /** The entry screen for the activity, opened as the activity lists open it. */
    private static Activity entry(Class<? extends Activity> screen, FitnessActivity activity) {
        // Both entry screens read the cardio screen's extra keys; the activity travels as its enum
        // ordinal, so it follows FitnessActivity's declaration order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra(EnterCardioActivityActivity.EXTRA_FITNESS_ACTIVITY, activity.ordinal());
        intent.putExtra(EnterCardioActivityActivity.EXTRA_TITLE, "Title");
        return open(screen, intent);
    }

    @Test
    public void cardioMessagesForOutOfRangeFields() throws Exception {
        // A metric account with no weekly goal, so the distance message is in kilometres.
        signUp("ann@example.com", MeasurementSystem.METRIC, null);
        Activity entry = entry(EnterCardioActivityActivity.class, FitnessActivity.ROWER);
        // Each row is duration, distance, calories, the expected message and the field that should
        // get focus; each breaks one limit, e.g. a duration of 1667 is refused with a message
        // naming 1667 itself.
        String[][] cases = {
                { "0", "", "", "Please enter a duration greater than zero.", "duration" },
                { "1667", "", "", "Please enter a duration less than 1667 minutes.", "duration" },
                { "30", "1610", "", "Please enter a distance less than 1610 km.", "distance" },
                { "30", "5", "10000", "Please enter fewer than 10000 calories.", "calories" } };
        int[] fields = { R.id.durationValue, R.id.distanceValue, R.id.caloriesValue };
        for (String[] c : cases) {
            // All three fields are retyped on each pass, empty strings clearing them, so a value
            // left by an earlier case cannot trip a later one.
            for (int i = 0; i < 3; i++) {
                type(entry, fields[i], c[i]);
            }
            // Focus moves off the fields first, so the later check shows that the screen itself
            // moved focus to the bad field.
            entry.findViewById(R.id.clearButton).requestFocus();
            tapDone(entry);
            assertEquals(c[3], errorMessage());
            tapOk();
            int focused = c[4].equals("duration") ? fields[0] : c[4].equals("distance") ? fields[1] : fields[2];
            assertTrue(c[4], entry.findViewById(focused).isFocused());
        }
        // No refused entry may have been kept as a pending workout.
        assertEquals(0, PendingActivityPersistence.getNumPending(entry));
    }

    @Test
    public void cardioForUserWithoutGoalTakesLeadingZeros() throws Exception {
        signUp("ann@example.com");
        Activity entry = entry(EnterCardioActivityActivity.class, FitnessActivity.ROWER);
        // The test expects all three field icons off and distance in miles for this account.
        assertEquals(R.drawable.icon_addactivity_dur_off, icon(entry, R.id.durationImage));
        assertEquals(R.drawable.icon_addactivity_dis_off, icon(entry, R.id.distanceImage));
        assertEquals(R.drawable.icon_addactivity_cal_off, icon(entry, R.id.caloriesImage));
        assertEquals("mi", text(entry, R.id.distanceUnits));

        // "08" minutes arrives as 480, i.e. 8 × 60 seconds, and "09" calories as 9, so leading
        // zeros are accepted.
        type(entry, R.id.durationValue, "08");
        type(entry, R.id.caloriesValue, "09");
        tapDone(entry);
        // Waits until the screen closes after Done, then fetches the account's workouts so today's
        // can be read back.
        waitFor(entry::isFinishing);
        await(AccountManager.getInstance().retrievePerformedWorkouts());
        PerformedWorkout sent = AccountManager.getInstance().getPerformedWorkouts(LocalDate.now(), LocalDate.now()).get(0);
        assertEquals(480, sent.getDuration());
        assertEquals(9, sent.getCalories());
    }

    @Test
    public void strengthStepsStayInRangeInTheUsersUnit() throws Exception {
        signUp("ann@example.com", MeasurementSystem.METRIC, null);
        Activity entry = entry(EnterStrengthActivityActivity.class, FitnessActivity.PUSHUPS);
        // The first set starts at 0 kg and 12 reps; as the only set it has no delete button.
        assertEquals(Arrays.asList("Set 1 Body Weight 0 kg 12 fixed"), sets(entry));
        // The reps row has no unit of its own.
        assertEquals("", text(entry, R.id.repsUnits));
        assertEquals(View.GONE, entry.findViewById(R.id.videoTipButton).getVisibility());

        // Decreasing from 0 leaves the weight at 0, so the three increases in 5 kg steps give 0,
        // 5, 10, 15.
        tapIn(entry, 0, R.id.weightDecreaseButton);
        for (int i = 0; i < 3; i++) {
            tapIn(entry, 0, R.id.weightIncreaseButton);
        }
        // Twelve decreases from 12 reps stop at 1: eleven taps reach 1 and the twelfth leaves it
        // there.
        for (int i = 0; i < 12; i++) {
            tapIn(entry, 0, R.id.repsDecreaseButton);
        }
        assertEquals(Arrays.asList("Set 1 Body Weight 15 kg 1 fixed"), sets(entry));
        tapDone(entry);
        waitFor(entry::isFinishing);
        await(AccountManager.getInstance().retrievePerformedWorkouts());
        Set sent = AccountManager.getInstance().getPerformedWorkouts(LocalDate.now(), LocalDate.now()).get(0).getSets()[0];
        // 15 kg is sent as about 33.07, which is 15 × 2.2046, the weight in pounds.
        assertEquals(33.07, sent.getWeight(), 0.01);

        // The last set comes back in kilograms, on the 5 kg step.
        entry = entry(EnterStrengthActivityActivity.class, FitnessActivity.PUSHUPS);
        // Reopening the screen shows the last logged set again.
        assertEquals(Arrays.asList("Set 1 Body Weight 15 kg 1 fixed"), sets(entry));
    }

    @Test
    public void pendingWorkoutsKeepTheirOrderAndThisWeekOnly() throws Exception {
        signUp("ann@example.com");
        Context context = RuntimeEnvironment.getApplication();
        // One minute before this week's Monday start, so the rower workout falls in the previous
        // week.
        DateTime lastWeek = TimeUtils.lastMondayStartOfDay().minusMinutes(1);
        PendingActivityPersistence.persistPendingActivity(context, new PerformedCardioWorkout(PerformedWorkoutType.ROWER, 600, 1.5f, 90, lastWeek), FitnessActivity.ROWER);
        PendingActivityPersistence.persistPendingActivity(context,
                new PerformedStrengthWorkout(PerformedWorkoutType.LEGPRESS, new Set[] { new Set(100f, 12), new Set(110f, 10) }), FitnessActivity.LEGPRESS);
        PendingActivityPersistence.persistPendingActivity(context, new PerformedCardioWorkout(PerformedWorkoutType.TREADMILL, 1800, 3.5f, 300), FitnessActivity.TREADMILL);

        // The add-activity screen drops last week's workout before counting.
        Activity add = open(AddActivityActivity.class, new Intent());
        // Three were saved; last week's rower workout is dropped, leaving 2.
        assertEquals("2", text(add, R.id.numPendingText));
        // Keys keep the order of saving: the leg press first, then the treadmill.
        List<String> keys = PendingActivityPersistence.getPendingActivityKeys(context);
        PerformedWorkout strength = PendingActivityPersistence.retrievePendingActivity(context, keys.get(0));
        PerformedWorkout cardio = PendingActivityPersistence.retrievePendingActivity(context, keys.get(1));
        assertEquals("LEGPRESS 100.0x12 110.0x10", strength.getType() + " " + strength.getSets()[0].getWeight() + "x" + strength.getSets()[0].getReps()
                + " " + strength.getSets()[1].getWeight() + "x" + strength.getSets()[1].getReps());
        assertEquals("TREADMILL 1800 3.5 300", cardio.getType() + " " + cardio.getDuration() + " " + cardio.getDistance() + " " + cardio.getCalories());

        // With the server still down, the first failure stops the sending and keeps every entry.
        serverDown();
        Activity pending = open(PendingActivitiesActivity.class, new Intent());
        tapDone(pending);
        waitFor(() -> errorMessage() != null);
        assertEquals("There was an error communicating with the Pelvidor servers. Your activity was saved and will be sent later.", errorMessage());
        tapOk();
        assertTrue(pending.isFinishing());
        // The same keys in the same order remain after the failed send.
        assertEquals(keys, PendingActivityPersistence.getPendingActivityKeys(context));
    }

    @Test
    public void recentActivitiesAreTheLast45DaysOncePerActivity() throws Exception {
        signUp("ann@example.com");
        Activity recent = open(RecentActivitiesActivity.class, new Intent());
        // A new account has no recent activities, so the empty-list text shows.
        assertEquals(View.VISIBLE, recent.findViewById(R.id.recentActNoneText).getVisibility());

        Context context = RuntimeEnvironment.getApplication();
        DateTime lately = DateTime.now().minusDays(2);
        // 46 days lies outside the 45-day window; 20 and 2 days lie inside it.
        RecentActivityPersistence.persistRecentActivity(context, DateTime.now().minusDays(46), FitnessActivity.ROWER);
        RecentActivityPersistence.persistRecentActivity(context, DateTime.now().minusDays(20), FitnessActivity.TREADMILL);
        RecentActivityPersistence.persistRecentActivity(context, lately, FitnessActivity.TREADMILL);
        recent = open(RecentActivitiesActivity.class, new Intent());
        assertEquals(View.GONE, recent.findViewById(R.id.recentActNoneText).getVisibility());
        // The two treadmill entries give a single row, dated by the later one; rows are read
        // without group headers.
        assertEquals(Arrays.asList("Treadmill " + DateTimeFormat.forPattern("MMM d").print(lately)),
                rows((ExpandableListView) recent.findViewById(R.id.recentActivityListView), false));
        // Storage still holds two keys while the list shows one row; the expected keys leave out
        // only the first, 46-day entry.
        assertEquals(Arrays.asList("2", "3"), RecentActivityPersistence.getRecentActivityKeys(context));
    }
}
