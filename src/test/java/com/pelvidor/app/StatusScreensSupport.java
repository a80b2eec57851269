package com.pelvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.PerformedWorkoutType;
import com.pelvidor.api.Set;
import com.pelvidor.api.StandInTestBase;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.app.activities.StatusActivity;
import com.pelvidor.app.activities.StatusPagerAdapter;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the status-screen tests: an account, goals and workouts made through
 * AccountManager as the app's own screens make them, and the screens driven as a user drives them.
 */
public abstract class StatusScreensSupport extends StandInTestBase {
    protected static final String EMAIL = "ann@example.com";

    /** Creates an account in the measurement system, signs in and fetches what LoginActivity fetches. */
    protected static void signUp(MeasurementSystem system) throws Exception {
        Exerciser exerciser = exerciser(EMAIL, "Ann");
        exerciser.setMeasurementSystem(system);
        AccountManager accountManager = AccountManager.getInstance();
        assertEquals(AccountEvent.Type.ACCOUNT_CREATED, await(accountManager.createAccount(exerciser, PASSWORD)).getType());
        assertEquals(AccountEvent.Type.SIGNED_IN, await(accountManager.signIn(EMAIL, PASSWORD)).getType());
        accountManager.retrieveFitnessProgress();
        accountManager.retrievePerformedWorkouts();
        accountManager.retrieveWeeklyFitnessGoals();
        accountManager.retrievePointAwards();
        accountManager.retrieveBadgeAwards();
        accountManager.retrieveBadges();
        settle();
    }

    /** Runs the main looper until no AccountManager task is pending or active, then once more. */
    protected static void settle() throws InterruptedException {
        awaitTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (badge images load on threads of their own). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("condition not met", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void goal(WeeklyFitnessGoal.GoalType type, int workouts, double target) throws InterruptedException {
        WeeklyFitnessGoal goal = new WeeklyFitnessGoal();
        goal.setGoalType(type);
        goal.setNumberOfWorkouts(workouts);
        goal.setWorkoutTarget(target);
        assertEquals(AccountEvent.Type.WEEKLY_FITNESS_GOAL_CREATED, await(AccountManager.getInstance().createWeeklyFitnessGoal(goal)).getType());
    }

    /** A treadmill workout; the app keys workouts by their second, so each one comes a second after the last. */
    protected static void cardio(int seconds, float miles, int calories) throws InterruptedException {
        Thread.sleep(1000);
        PerformedCardioWorkout workout = new PerformedCardioWorkout(PerformedWorkoutType.TREADMILL, seconds, miles, calories);
        assertEquals(AccountEvent.Type.PERFORMED_CARDIO_WORKOUT_CREATED, await(AccountManager.getInstance().createPerformedCardioWorkout(workout)).getType());
    }

    /** A chest-press workout of two sets, stamped by the stand-in on receipt. */
    protected static void strength() throws InterruptedException {
        Thread.sleep(1000);
        PerformedStrengthWorkout workout = new PerformedStrengthWorkout(PerformedWorkoutType.CHESTPRESS, new Set[] { new Set(42.5f, 10), new Set(42.5f, 8) });
        assertEquals(AccountEvent.Type.PERFORMED_STRENGTH_WORKOUT_CREATED, await(AccountManager.getInstance().createPerformedStrengthWorkout(workout)).getType());
    }

    /**
     * A duration goal of 3 workouts of 30 minutes and, oldest week first, past weeks that reached
     * the percents of it: each week's workout is logged, then the stand-in moves it a week back.
     */
    protected void pastWeeks(int... percents) throws InterruptedException {
        goal(WeeklyFitnessGoal.GoalType.DURATION, 3, 1800);
        for (int percent : percents) {
            if (percent > 0)
                cardio(percent * 54, percent / 30f, percent * 3);
            m_server.moveHistoryBack(EMAIL, 7);
        }
        refresh();
    }

    /** What the status cards fetch when they are shown again, e.g. after a workout was logged. */
    protected static void refresh() throws InterruptedException {
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.retrieveFitnessProgress();
        accountManager.retrievePerformedWorkouts();
        accountManager.retrieveWeeklyFitnessGoals();
        accountManager.retrievePointAwards();
        accountManager.retrieveBadgeAwards();
        settle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The status screen showing its card at the position (0 goal, 1 achievements, 2 profile). */
    protected static StatusActivity status(int card) throws InterruptedException {
        StatusActivity status = start(StatusActivity.class, new Intent(RuntimeEnvironment.getApplication(), StatusActivity.class));
        ((ViewPager) status.findViewById(R.id.status_viewpager)).setCurrentItem(card, false);
        settle();
        return status;
    }

    /** The view of the status screen's card at the position. */
    protected static View card(StatusActivity status, int card) {
        return ((StatusPagerAdapter) ((ViewPager) status.findViewById(R.id.status_viewpager)).getAdapter()).getItem(card).getView();
    }

    /** Where the activity went last, built and shown as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Taps the view showing the text, e.g. the Done action of a screen. */
    protected static void tap(Activity activity, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    /** Opens the card's popup menu and touches the item. */
    protected static void menu(View card, String item) throws InterruptedException {
        card.findViewById(R.id.status_card_menu_button).performClick();
        ArrayList<View> found = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settle();
    }

    /** Whether the filter spinner lets the user pick the item. */
    protected static boolean enabled(Spinner spinner, int position) {
        return ((ListAdapter) spinner.getAdapter()).isEnabled(position);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
