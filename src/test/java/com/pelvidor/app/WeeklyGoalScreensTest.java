/*
 * Exercises the weekly goal card and the set-goal, history and summary screens end to end: each
 * test signs up through AccountManager, creates goals and workouts on the server, then opens the
 * screens and checks their texts, visibility and the intents they start. Past weeks come from
 * pastWeeks, which logs one workout per percent and shifts it a week back each time, so the list's
 * last percent is last week. Day-dependent strings are looked up by Joda's day of week, Monday
 * being 1. The field helper reads the goal compass view's private marker state by reflection.
 */
package com.pelvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pelvidor.api.AccountManager;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.PerformedWorkoutType;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.app.activities.ChangeGoalActivity;
import com.pelvidor.app.activities.GoalSummaryActivity;
import com.pelvidor.app.activities.StatusActivity;
import com.pelvidor.app.activities.WeeklyAchievementsActivity;
import com.pelvidor.app.animations.FlipHorizontalAnimation;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** The weekly goal card and the screens it opens: set goal, goal history, goal summary. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyGoalScreensTest extends StatusScreensSupport {
    /**
     * Indexed by Joda's getDayOfWeek() minus one: Monday (1) gives index 0, six days left; Sunday
     * (7) gives index 6, less than 24 hours.
     */
    private static final int[] DAYS_LEFT = { R.string.six_days_left, R.string.five_days_left, R.string.four_days_left,
            R.string.three_days_left, R.string.two_days_left, R.string.one_day_left, R.string.Less_than_24_hours_left };
    /**
     * Same Monday-first indexing as DAYS_LEFT.
     */
    private static final int[] WEEKDAYS = { R.string.Mo, R.string.Tu, R.string.We, R.string.Th, R.string.Fr, R.string.Sa, R.string.Su };
    /**
     * Monday-first ids of the daily dots, indexed like DAYS_LEFT.
     */
    static final int[] COMPLETED_DOTS = { R.id.mondayCompleted, R.id.tuesdayCompleted, R.id.wednesdayCompleted,
            R.id.thursdayCompleted, R.id.fridayCompleted, R.id.saturdayCompleted, R.id.sundayCompleted };

    @Test
    public void weeklyGoalCardThisWeek() throws Exception {
        signUp(MeasurementSystem.US);
        StatusActivity status = status(0);
        View card = card(status, 0);
        // With no goal yet the card shows its no-goal container, whose set-goal button opens
        // ChangeGoalActivity.
        assertEquals(View.VISIBLE, card.findViewById(R.id.NoGoalContainer).getVisibility());
        card.findViewById(R.id.setGoalButton).performClick();
        assertEquals(ChangeGoalActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());

        // 3 workouts of 1800 seconds make a 90-minute week; the one 30-minute treadmill workout
        // fills a third of it.
        goal(WeeklyFitnessGoal.GoalType.DURATION, 3, 1800);
        cardio(1800, 3f, 300);
        refresh();
        // Ten seconds of looper clock let the card's update animations finish before its texts are
        // read.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.GONE, card.findViewById(R.id.NoGoalContainer).getVisibility());
        LocalDate today = LocalDate.now();
        assertEquals(status.getString(DAYS_LEFT[today.getDayOfWeek() - 1]), text(card, R.id.daysLeftTextView));
        assertEquals("30", text(card, R.id.targetText));
        // 90 − 30 = 60 minutes remain; 30 of 90 is 33 % after truncation.
        assertEquals("60", text(card, R.id.remainingText));
        assertEquals("1 of 3", text(card, R.id.completedText));
        assertEquals("+0", text(card, R.id.onTrackText));
        assertEquals("33%", text(card, R.id.percentageText));
        assertEquals("30 / 90", text(card, R.id.secondLine));
        // Target marker: the done third plus one workout's share; actual marker: the whole percent done.
        View compass = card.findViewById(R.id.goalCompassBackground);
        // Blue: (1/3 + 1/3) × 360 = 240 degrees; black: 0.33 × 360 = 118.8, not 120, so the
        // whole-number percent drives it.
        assertEquals(240f, (Float) field(compass, "m_blueMarkerAngle"), 0.01f);
        assertEquals(118.8f, (Float) field(compass, "m_blackMarkerAngle"), 0.01f);
        // The workout was logged today, so today's dot shows.
        assertEquals(View.VISIBLE, card.findViewById(COMPLETED_DOTS[today.getDayOfWeek() - 1]).getVisibility());

        // A short workout puts the week off track: the indicator flips over. Frames advance only
        // with the clock now, so the flip is seen while it runs.
        cardio(600, 1f, 100);
        // Paused before the retrieval, so the flip cannot run to its end unseen while the loop
        // below waits.
        ShadowChoreographer.setPaused(true);
        // The returned UUID identifies this retrieval; the loop advances the clock 16 ms, about
        // one 60 Hz frame, per pass until AccountManager has generated an event for it.
        UUID progress = AccountManager.getInstance().retrieveFitnessProgress();
        while (AccountManager.getInstance().getGeneratedEvents(progress).isEmpty()) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        // The flip animation still attached to the root shows it started and has not yet finished.
        assertTrue(card.findViewById(R.id.rootContainer).getAnimation() instanceof FlipHorizontalAnimation);
        // 50 steps of 16 ms give the flip 800 ms of clock to end.
        for (int frame = 0; frame < 50; frame++)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, card.findViewById(R.id.offTrackContainer).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.onTrackContainer).getVisibility());
        assertEquals("-20", text(card, R.id.offTrackText));

        // The dots open WeeklyAchievementsActivity with today's ISO date under "Date" in the
        // bundle extra.
        card.findViewById(R.id.dailyDotsView).performClick();
        Intent weekly = shadowOf(status).getNextStartedActivity();
        assertEquals(WeeklyAchievementsActivity.class.getName(), weekly.getComponent().getClassName());
        assertEquals(today.toString(), weekly.getBundleExtra(WeeklyAchievementsActivity.INTENT_EXTRA_NAME).getString("Date"));
    }

    @Test
    public void setGoalMetricKilometerPreset() throws Exception {
        signUp(MeasurementSystem.METRIC);
        ChangeGoalActivity changeGoal = start(ChangeGoalActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChangeGoalActivity.class));
        View screen = changeGoal.getWindow().getDecorView();
        assertEquals(changeGoal.getString(R.string.Set_Goal), changeGoal.getTitle().toString());
        // Before any choice the screen shows its default weekly calorie target.
        assertEquals("1,050 calories", text(screen, R.id.weeklyTargetTextView));
        ((Spinner) screen.findViewById(R.id.targetMetricSpinner)).setSelection(1);
        settle();
        Spinner dailyTarget = (Spinner) screen.findViewById(R.id.dailytargetSpinnerInternal);
        // A metric account sees kilometre presets, with 3 km preselected.
        assertEquals("3 km", dailyTarget.getSelectedItem());
        dailyTarget.setSelection(0);
        ((Spinner) screen.findViewById(R.id.weeklyWorkoutDaysSpinner)).setSelection(3);
        ((Spinner) screen.findViewById(R.id.currentFocusSpinner)).setSelection(2);
        settle();
        // One km per day times 4 days gives 4 kilometers.
        assertEquals("4 kilometers", text(screen, R.id.weeklyTargetTextView));
        assertEquals("in 4 workout days", text(screen, R.id.workoutDaysTextView));

        tap(changeGoal, "Done");
        assertTrue(changeGoal.isFinishing());
        WeeklyFitnessGoal goal = AccountManager.getInstance().getWeeklyFitnessGoal();
        assertEquals(WeeklyFitnessGoal.GoalType.DISTANCE, goal.getGoalType());
        assertEquals(4, goal.getNumberOfWorkouts());
        // The goal is stored in miles: 1 km is 0.621 miles to three places, and delta 0 requires
        // exactly that stored value.
        assertEquals(0.621, goal.getWorkoutTarget(), 0.0);
        assertEquals(WeeklyFitnessGoal.FocusType.GET_TONED, goal.getFocusType());
        View card = card(status(0), 0);
        // The card converts back and shows 1 km per workout, 0 of 4 km done.
        assertEquals("1", text(card, R.id.targetText));
        assertEquals("0 / 4", text(card, R.id.secondLine));
        assertEquals(changeGoal.getString(R.string.Kilometers), text(card, R.id.thirdLine));
    }

    @Test
    public void changeExistingGoal() throws Exception {
        signUp(MeasurementSystem.US);
        WeeklyFitnessGoal existing = new WeeklyFitnessGoal();
        existing.setGoalType(WeeklyFitnessGoal.GoalType.DISTANCE);
        existing.setNumberOfWorkouts(5);
        existing.setWorkoutTarget(2.5);
        existing.setFocusType(WeeklyFitnessGoal.FocusType.GET_TONED);
        await(AccountManager.getInstance().createWeeklyFitnessGoal(existing));
        ChangeGoalActivity changeGoal = start(ChangeGoalActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChangeGoalActivity.class));
        View screen = changeGoal.getWindow().getDecorView();
        // The screen loads the existing goal: 5 days, distance, and the 2.5 custom value in the
        // edit text.
        assertEquals("5", ((Spinner) screen.findViewById(R.id.weeklyWorkoutDaysSpinner)).getSelectedItem());
        assertEquals(changeGoal.getString(R.string.Distance), ((Spinner) screen.findViewById(R.id.targetMetricSpinner)).getSelectedItem());
        assertEquals(changeGoal.getString(R.string.Custom), ((Spinner) screen.findViewById(R.id.dailytargetSpinnerInternal)).getSelectedItem());
        assertEquals("2.5", text(screen, R.id.dailyTargetEditText));
        assertEquals(changeGoal.getString(R.string.Get_Toned), ((Spinner) screen.findViewById(R.id.currentFocusSpinner)).getSelectedItem());
        // 2.5 miles × 5 days = 12.5 miles a week.
        assertEquals("12.5 miles", text(screen, R.id.weeklyTargetTextView));

        ((Spinner) screen.findViewById(R.id.weeklyWorkoutDaysSpinner)).setSelection(2);
        settle();
        // Position 2 means 3 days: 2.5 × 3 = 7.5 miles, with the per-workout target unchanged.
        assertEquals("7.5 miles", text(screen, R.id.weeklyTargetTextView));
        assertEquals("in 3 workout days", text(screen, R.id.workoutDaysTextView));
        tap(changeGoal, "Done");
        WeeklyFitnessGoal goal = AccountManager.getInstance().getWeeklyFitnessGoal();
        assertEquals(WeeklyFitnessGoal.GoalType.DISTANCE, goal.getGoalType());
        assertEquals(3, goal.getNumberOfWorkouts());
        assertEquals(2.5, goal.getWorkoutTarget(), 0.0);
        assertEquals(WeeklyFitnessGoal.FocusType.GET_TONED, goal.getFocusType());
        View card = card(status(0), 0);
        assertEquals("2.5", text(card, R.id.targetText));
        assertEquals("0 / 7.5", text(card, R.id.secondLine));
    }

    @Test
    public void changeExistingGoalInCommaDecimalLocale() throws Exception {
        signUp(MeasurementSystem.US);
        goal(WeeklyFitnessGoal.GoalType.DISTANCE, 5, 2.5);
        // German formats decimals with a comma; the edit text must still read "2.5" and Done must
        // still save and finish the screen.
        Locale.setDefault(Locale.GERMANY);
        ChangeGoalActivity changeGoal = start(ChangeGoalActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChangeGoalActivity.class));
        assertEquals("2.5", text(changeGoal.getWindow().getDecorView(), R.id.dailyTargetEditText));
        tap(changeGoal, "Done");
        assertTrue(changeGoal.isFinishing());
    }

    @Test
    public void goalHistory() throws Exception {
        signUp(MeasurementSystem.US);
        // 100 is logged first and moved back twice, so it lands two weeks ago; 33 lands last week.
        // 100 % is 5400 s, exactly 90 minutes.
        pastWeeks(100, 33);
        StatusActivity status = status(0);
        View card = card(status, 0);
        menu(card, status.getString(R.string.view_history));
        ViewGroup list = (ViewGroup) card.findViewById(R.id.goalHistoryList);
        assertEquals(View.VISIBLE, card.findViewById(R.id.goalHistoryContainer).getVisibility());
        // Rows 0 and 2 hold the two weeks; row 1 is not checked here.
        assertEquals(3, list.getChildCount());
        assertEquals(status.getString(R.string.Last_Week), text(list.getChildAt(0), R.id.label));
        assertEquals("33%", text(list.getChildAt(0), R.id.value));
        assertEquals(status.getString(R.string.two_weeks_ago), text(list.getChildAt(2), R.id.label));
        assertEquals("100%", text(list.getChildAt(2), R.id.value));
        // A 100 % duration week shows the complete compass image.
        assertEquals(R.drawable.compass_metric_duration_complete, shadowOf(((ImageView) list.getChildAt(2).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

        list.getChildAt(2).performClick();
        Intent summary = shadowOf(status).getNextStartedActivity();
        assertEquals(GoalSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The summary is keyed by the Sunday that ends the chosen week.
        assertEquals(LocalDate.now().minusWeeks(2).withDayOfWeek(DateTimeConstants.SUNDAY).toString(), summary.getStringExtra("date"));
    }

    @Test
    public void goalSummaryOfPastWeek() throws Exception {
        signUp(MeasurementSystem.US);
        pastWeeks(100, 33);
        // The Sunday ending the week two weeks back, where the 100 % week sits.
        LocalDate sunday = LocalDate.now().minusWeeks(2).withDayOfWeek(DateTimeConstants.SUNDAY);
        GoalSummaryActivity summary = start(GoalSummaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoalSummaryActivity.class).putExtra("date", sunday.toString()));
        View screen = summary.getWindow().getDecorView();
        assertEquals(summary.getString(R.string.two_weeks_ago), summary.getTitle().toString());
        assertEquals(summary.getString(R.string.victory_with_exclamation), text(screen, R.id.header));
        assertEquals("100%", text(screen, R.id.percentageText));
        // 5400 s gives 90 minutes done of the 90-minute target.
        assertEquals("90 / 90", text(screen, R.id.fractionText));
        assertEquals("50", text(screen, R.id.pointsText));
        assertEquals(summary.getString(R.string.you_have_achieved_your_weekly_goal_great_job), text(screen, R.id.pointsDescription));
        assertEquals(summary.getString(FitnessActivity.getFitnessActivity(PerformedWorkoutType.TREADMILL).getId()), text(screen, R.id.topActivityText));
        int weekday = LocalDate.now().getDayOfWeek() - 1;
        // The workout was moved back 7 + 7 = 14 days, so its best day is today's weekday, 90
        // minutes.
        assertEquals(summary.getString(WEEKDAYS[weekday]) + " – 90 min", text(screen, R.id.bestDayText));
        // A met week hides the change-goal offer.
        assertEquals(View.GONE, screen.findViewById(R.id.changeGoalButtonContainer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(COMPLETED_DOTS[weekday]).getVisibility());

        screen.findViewById(R.id.dailyDotsView).performClick();
        Intent weekly = shadowOf(summary).getNextStartedActivity();
        assertEquals(WeeklyAchievementsActivity.class.getName(), weekly.getComponent().getClassName());
        assertEquals(sunday.toString(), weekly.getBundleExtra(WeeklyAchievementsActivity.INTENT_EXTRA_NAME).getString("Date"));
    }

    @Test
    public void goalMetOnTheCard() throws Exception {
        signUp(MeasurementSystem.US);
        // 2 × 300 = 600 calories a week; one 700-calorie workout exceeds it.
        goal(WeeklyFitnessGoal.GoalType.CALORIES, 2, 300);
        cardio(1800, 3f, 700);
        refresh();
        View card = card(status(0), 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.goalMetText).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.onTrackText).getVisibility());
        // Remaining is clamped at 0 rather than −100, and the target marker is hidden once the
        // goal is met.
        assertEquals("0", text(card, R.id.remainingText));
        assertEquals("700 / 600", text(card, R.id.secondLine));
        assertEquals(false, field(card.findViewById(R.id.goalCompassBackground), "m_blueMarkerVisible"));
    }

    @Test
    public void goalTargetLimits() throws Exception {
        signUp(MeasurementSystem.US);
        ChangeGoalActivity changeGoal = start(ChangeGoalActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChangeGoalActivity.class));
        View screen = changeGoal.getWindow().getDecorView();
        Spinner dailyTarget = (Spinner) screen.findViewById(R.id.dailytargetSpinnerInternal);
        // The last daily-target item switches to the custom edit text.
        dailyTarget.setSelection(dailyTarget.getCount() - 1);
        settle();
        ((EditText) screen.findViewById(R.id.dailyTargetEditText)).setText("50");
        tap(changeGoal, "Done");
        // 50 is below the 100-calorie minimum, so Done raises an alert instead of saving.
        assertEquals("Please select a target greater than the minimum limit of 100 calories.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((Spinner) screen.findViewById(R.id.targetMetricSpinner)).setSelection(1);
        settle();
        // After switching to distance the custom item is picked again, as the spinner's contents
        // change with the metric.
        dailyTarget.setSelection(dailyTarget.getCount() - 1);
        settle();
        ((EditText) screen.findViewById(R.id.dailyTargetEditText)).setText("51");
        // 51 miles exceeds the 50.0-mile maximum.
        tap(changeGoal, "Done");
        assertEquals("Please select a target less than the maximum limit of 50.0 miles.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither rejected target was saved, so the account still has no goal.
        assertEquals(null, AccountManager.getInstance().getWeeklyFitnessGoal());
    }

    @Test
    public void goalHistoryWithoutLastWeeksGoal() throws Exception {
        signUp(MeasurementSystem.US);
        goal(WeeklyFitnessGoal.GoalType.DURATION, 3, 1800);
        StatusActivity status = status(0);
        View card = card(status, 0);
        menu(card, status.getString(R.string.view_history));
        // Only this week has a goal, so the history view shows its no-goal container instead of a
        // list.
        assertEquals(View.VISIBLE, card.findViewById(R.id.noGoalContainer).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.goalHistoryContainer).getVisibility());
    }

    @Test
    public void goalSummaryTiers() throws Exception {
        signUp(MeasurementSystem.US);
        // Oldest first, so 120 % is five weeks ago and 41 % last week; 76, 96 and 106 are two,
        // three and four weeks ago.
        pastWeeks(120, 106, 96, 76, 41);
        int victory = R.string.victory_with_exclamation, goodTry = R.string.good_try;
        // Tiers as asserted: 70–79 % earns 10 points, 90–99 % 25, 100–109 % 50, above 110 % 60.
        assertSummary(2, goodTry, "76%", "10", R.string.achieved_70_79_of_goal__go_for_100_this_week);
        assertSummary(3, goodTry, "96%", "25", R.string.achieved_90_99_of_goal__go_for_100_this_week);
        assertSummary(4, victory, "106%", "50", R.string.you_have_achieved_your_weekly_goal_great_job);
        assertSummary(5, victory, "120%", "60", R.string.achieved_more_than_110_of_goal__outstanding);
        // Below 70 % the screen offers to change the goal.
        GoalSummaryActivity summary = assertSummary(1, R.string.Try_again, "41%", null, 0);
        summary.findViewById(R.id.changeGoalButton).performClick();
        assertEquals(ChangeGoalActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A null points value expects the lowest tier: the change-goal button shows, the points
     * container is hidden, and pointsText is not read.
     */
    private static GoalSummaryActivity assertSummary(int weeksAgo, int header, String percent, String points, int pointsText) throws Exception {
        String sunday = LocalDate.now().minusWeeks(weeksAgo).withDayOfWeek(DateTimeConstants.SUNDAY).toString();
        GoalSummaryActivity summary = start(GoalSummaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoalSummaryActivity.class).putExtra("date", sunday));
        assertEquals(summary.getString(header), text(summary.getWindow().getDecorView(), R.id.header));
        assertEquals(percent, text(summary.getWindow().getDecorView(), R.id.percentageText));
        assertEquals(points == null ? View.VISIBLE : View.GONE, summary.findViewById(R.id.changeGoalButtonContainer).getVisibility());
        assertEquals(points == null ? View.GONE : View.VISIBLE, summary.findViewById(R.id.pointsContainer).getVisibility());
        if (points != null) {
            assertEquals(points, text(summary.getWindow().getDecorView(), R.id.pointsText));
            assertEquals(summary.getString(pointsText), text(summary.getWindow().getDecorView(), R.id.pointsDescription));
        }
        return summary;
    }

    static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException otherwise; setAccessible lets a private field be read.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
