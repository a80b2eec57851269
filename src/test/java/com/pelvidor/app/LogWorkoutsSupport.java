package com.pelvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.StandInTestBase;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Steps shared by the workout-logging screen tests: the app's screens, built as the system
 * starts them, driven as a user taps them, on the FitnessServer stand-in.
 */
public abstract class LogWorkoutsSupport extends StandInTestBase {
    private int m_port;
    private HttpServer m_back;

    /** Closes the stand-in's port, as a server that is down. */
    protected void serverDown() {
        m_port = m_server.getPort();
        m_server.stop();
    }

    /** Opens the port again to the same stand-in, which kept all it was sent. */
    protected void serverUp() throws IOException {
        m_back = HttpServer.create(new InetSocketAddress(m_port), 0);
        m_back.createContext("/", m_server);
        m_back.start();
    }

    @After
    public void stopServerUp() {
        if (m_back != null) {
            m_back.stop(0);
        }
    }

    /**
     * Creates an account in the measurement system, signs in and sets a weekly goal of three
     * workouts in the metric (none when null), as the app's screens do.
     */
    protected static void signUp(String email, MeasurementSystem system, WeeklyFitnessGoal.GoalType metric) throws InterruptedException {
        AccountManager accountManager = AccountManager.getInstance();
        Exerciser exerciser = exerciser(email, "Ann");
        exerciser.setMeasurementSystem(system);
        assertEquals(AccountEvent.Type.ACCOUNT_CREATED, await(accountManager.createAccount(exerciser, PASSWORD)).getType());
        assertEquals(AccountEvent.Type.SIGNED_IN, await(accountManager.signIn(email, PASSWORD)).getType());
        if (metric != null) {
            WeeklyFitnessGoal goal = new WeeklyFitnessGoal();
            goal.setGoalType(metric);
            goal.setNumberOfWorkouts(3);
            goal.setWorkoutTarget(metric == WeeklyFitnessGoal.GoalType.DISTANCE ? 3 : 1800);
            assertEquals(AccountEvent.Type.WEEKLY_FITNESS_GOAL_CREATED, await(accountManager.createWeeklyFitnessGoal(goal)).getType());
        }
    }

    /** Builds the screen for the intent and brings it on screen. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Builds the screen that the activity started last. */
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Taps the view with the id and follows to the screen that the tap starts. */
    protected static Activity tap(Activity activity, int id) throws ClassNotFoundException {
        activity.findViewById(id).performClick();
        idle();
        return follow(activity);
    }

    /** Taps the Done action in the screen's action bar. */
    protected static void tapDone(Activity activity) {
        View done = withText(activity.getWindow().getDecorView(), "Done");
        assertNotNull("no Done action", done);
        done.performClick();
        idle();
    }

    /** The message of the error dialog on screen, or null when none shows. */
    protected static String errorMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Taps OK on the error dialog on screen. */
    protected static void tapOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the main looper, while the api's tasks run, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            idle();
        }
    }

    /** The rows of an activity list as shown: each group's header, then its rows' texts. */
    @SuppressWarnings("unchecked")
    protected static List<String> rows(ExpandableListView list, boolean headers) {
        List<String> rows = new ArrayList<String>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (headers) {
                rows.add(((List<String>) adapter.getGroup(g)).get(0));
            }
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(String.join(" ", (List<String>) adapter.getChild(g, c)));
            }
        }
        return rows;
    }

    /** Taps the list row that starts with the name and follows to the screen it starts. */
    @SuppressWarnings("unchecked")
    protected static Activity pick(Activity activity, ExpandableListView list, String name) throws ClassNotFoundException {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((List<String>) adapter.getChild(g, c)).get(0).equals(name)) {
                    int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, adapter.getChildId(g, c));
                    idle();
                    return follow(activity);
                }
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The set rows of the strength entry screen, newest first: number, weight label, weight, unit, reps, deletable. */
    protected static List<String> sets(Activity activity) {
        List<String> sets = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.setList);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            sets.add(String.join(" ", text(row, R.id.setNumber), text(row, R.id.weightText), text(row, R.id.weightValue), text(row, R.id.weightUnits),
                    text(row, R.id.repsValue), row.findViewById(R.id.deleteButton).getVisibility() == View.VISIBLE ? "deletable" : "fixed"));
        }
        return sets;
    }

    /** Taps a button in the set row at the index (0 is the newest set). */
    protected static void tapIn(Activity activity, int row, int id) {
        tapIn(activity, R.id.setList, row, id);
    }

    /** Taps a button in the row at the index of the list. */
    protected static void tapIn(Activity activity, int list, int row, int id) {
        ((ViewGroup) activity.findViewById(list)).getChildAt(row).findViewById(id).performClick();
        idle();
    }

    /** Types the text into the field, as the keyboard does. */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The drawable resource that an image view shows. */
    protected static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly this text. */
    protected static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
