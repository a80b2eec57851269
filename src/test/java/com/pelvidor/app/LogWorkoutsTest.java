/*
 * Drives each workout-logging path end to end through the app's screens under Robolectric, using
 * screen and server helpers inherited from the support base class. A typical test taps a button,
 * follows the intent it started to the next screen, fills fields and taps Done. It then waits for
 * that screen to finish, refreshes AccountManager's cache and reads today's performed workouts to
 * check what the server received. The pending tests turn the server off so sends fail and are
 * queued in local persistence, then turn it back on and send the queue. The QR test feeds the
 * scanner a camera frame drawn from an encoded matrix. The private helpers at the end read pending
 * rows, build scan frames and parse the server's numbering.
 */
package com.pelvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.PerformedWorkoutType;
import com.pelvidor.api.Set;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.app.activities.ActivityListActivity;
import com.pelvidor.app.activities.AddActivityActivity;
import com.pelvidor.app.activities.EnterCardioActivityActivity;
import com.pelvidor.app.activities.EnterStrengthActivityActivity;
import com.pelvidor.app.activities.PendingActivitiesActivity;
import com.pelvidor.app.activities.RecentActivitiesActivity;
import com.pelvidor.app.activities.ScanQrCodeActivity;
import com.pelvidor.app.activities.StatusActivity;
import com.pelvidor.app.utils.PendingActivityPersistence;
import com.pelvidor.app.utils.RecentActivityPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

/** The workout-logging jobs, each driven through the app's screens on the FitnessServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogWorkoutsTest extends LogWorkoutsSupport {
    /**
     * Month abbreviation plus day of month, the form the recent list prints after each activity
     * name; it formats in the default locale, like the screen.
     */
    private static final DateTimeFormatter DAY = DateTimeFormat.forPattern("MMM d");

    /**
     * Checks that the pending count appears in the action bar and on the add screen only once
     * workouts are queued, and that each add-screen button starts the expected screen.
     */
    @Test
    public void statusOpensAddActivity() throws Exception {
        signUp("ann@example.com");
        Activity status = open(StatusActivity.class, new Intent());
        Activity add = tap(status, R.id.addActivityMenuButton);
        // With nothing pending the section is GONE, not just invisible, so it takes up no layout
        // space.
        assertEquals(View.GONE, add.findViewById(R.id.pendingActivityStuff).getVisibility());

        // Two workouts that could not be sent: the action bar and the add-activity screen count them.
        for (int i = 0; i < 2; i++) {
            // Queues straight into the pending store rather than through a failed send; the same
            // workout stored twice counts as two entries.
            PendingActivityPersistence.persistPendingActivity(status, new PerformedCardioWorkout(PerformedWorkoutType.ROWER, 600, 1.0f, 80), FitnessActivity.ROWER);
        }
        // A fresh status screen is opened so it is built after both entries exist.
        status = open(StatusActivity.class, new Intent());
        assertEquals("2", text(status, R.id.numPendingIndicatorText));
        add = tap(status, R.id.addActivityMenuButton);
        assertEquals(View.VISIBLE, add.findViewById(R.id.pendingActivityStuff).getVisibility());
        assertEquals("2", text(add, R.id.numPendingText));

        // The three arrays are parallel: entry i pairs a button with the screen it must start and,
        // for the four list buttons, the subtype it must pass; null means no extra is checked.
        int[] buttons = { R.id.recentActivitiesButton, R.id.cardioActivitiesButton, R.id.sportsActivitiesButton, R.id.strengthActivitiesButton,
                R.id.bodyWeightActivitiesButton, R.id.scanQrCodeButton, R.id.pendingActivityStuff };
        Class<?>[] screens = { RecentActivitiesActivity.class, ActivityListActivity.class, ActivityListActivity.class, ActivityListActivity.class,
                ActivityListActivity.class, ScanQrCodeActivity.class, PendingActivitiesActivity.class };
        FitnessActivity.SubType[] lists = { null, FitnessActivity.SubType.CARDIO, FitnessActivity.SubType.SPORTSANDFITNESS,
                FitnessActivity.SubType.STRENGTH, FitnessActivity.SubType.BODYWEIGHT, null, null };
        for (int i = 0; i < buttons.length; i++) {
            add.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own click.
            Intent next = shadowOf(add).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (lists[i] != null) {
                // The subtype travels as its enum ordinal; the -1 default makes a missing extra
                // fail instead of matching ordinal 0.
                assertEquals(lists[i].ordinal(), next.getIntExtra(ActivityListActivity.EXTRA_SUBTYPE, -1));
            }
        }
    }

    /**
     * Checks the letter-grouped activity lists, the body-part filter, and that a pick opens the
     * strength or cardio entry screen for the picked name.
     */
    @Test
    public void activityListsPickAnActivity() throws Exception {
        signUp("ann@example.com");
        Activity add = open(AddActivityActivity.class, new Intent());
        ActivityListActivity strength = (ActivityListActivity) tap(add, R.id.strengthActivitiesButton);
        assertEquals("Strength Equipment", strength.getSupportActionBar().getTitle());
        ExpandableListView list = (ExpandableListView) strength.findViewById(R.id.activityListView);
        // Passing true makes rows include the letter group headers between the names; only the
        // first six rows are compared.
        assertEquals(Arrays.asList("A", "Abdominal", "Angled Leg Press", "Arm Curl", "Arm Extension", "B"), rows(list, true).subList(0, 6));

        Spinner bodyParts = (Spinner) strength.findViewById(R.id.bodyPartSpinner);
        assertEquals(Arrays.asList("All", "Core", "Lower Body", "Upper Body"), items(bodyParts));
        // Index 1 is "Core" in the order checked above; idle runs the filter's posted work before
        // the list is read again.
        bodyParts.setSelection(1);
        idle();
        assertEquals(Arrays.asList("A", "Abdominal", "B", "Back Extension", "R", "Rotary Torso", "T", "Torso Rotation"), rows(list, true));
        // Taps the child row with that text and returns the screen it started.
        Activity entry = pick(strength, list, "Abdominal");
        assertTrue(entry instanceof EnterStrengthActivityActivity);
        assertEquals("Abdominal", text(entry, R.id.activityNameText));
        assertEquals("Strength Equipment", ((EnterStrengthActivityActivity) entry).getSupportActionBar().getTitle());

        // Cardio machines have no body parts: the filter folds away, and a pick opens the cardio entry.
        ActivityListActivity cardio = (ActivityListActivity) tap(add, R.id.cardioActivitiesButton);
        // The spinner is folded away by giving it zero height rather than by changing its
        // visibility.
        assertEquals(0, cardio.findViewById(R.id.bodyPartSpinner).getLayoutParams().height);
        entry = pick(cardio, (ExpandableListView) cardio.findViewById(R.id.activityListView), "Treadmill");
        assertTrue(entry instanceof EnterCardioActivityActivity);
        assertEquals("Treadmill", text(entry, R.id.activityNameText));
    }

    /**
     * Logs a treadmill workout through the cardio entry screen and checks both the server's copy
     * and the status cards.
     */
    @Test
    public void logCardio() throws Exception {
        // Metric units and a distance goal: the entry shows km, and only the distance icon is lit.
        signUp("ann@example.com", MeasurementSystem.METRIC, WeeklyFitnessGoal.GoalType.DISTANCE);
        Activity list = tap(open(AddActivityActivity.class, new Intent()), R.id.cardioActivitiesButton);
        Activity entry = pick(list, (ExpandableListView) list.findViewById(R.id.activityListView), "Treadmill");
        assertEquals("km", text(entry, R.id.distanceUnits));
        assertEquals(R.drawable.icon_addactivity_dur_off, icon(entry, R.id.durationImage));
        assertEquals(R.drawable.icon_addactivity_dis_on, icon(entry, R.id.distanceImage));
        assertEquals(R.drawable.icon_addactivity_cal_off, icon(entry, R.id.caloriesImage));

        // Done with an empty duration is refused with a message; after OK the duration field has
        // the focus.
        tapDone(entry);
        assertEquals("Please enter a duration.", errorMessage());
        tapOk();
        assertTrue(entry.findViewById(R.id.durationValue).isFocused());

        type(entry, R.id.durationValue, "45");
        type(entry, R.id.distanceValue, "8");
        type(entry, R.id.caloriesValue, "400");
        tapDone(entry);
        // The send is asynchronous; the entry screen finishes only after it completes.
        waitFor(entry::isFinishing);
        // Refreshes the local workout cache from the server before today's workouts are read back.
        await(AccountManager.getInstance().retrievePerformedWorkouts());
        List<PerformedWorkout> sent = AccountManager.getInstance().getPerformedWorkouts(LocalDate.now(), LocalDate.now());
        assertEquals(1, sent.size());
        assertEquals(PerformedWorkoutType.TREADMILL, sent.get(0).getType());
        // The 45 minutes typed are stored in seconds: 45 × 60 = 2700.
        assertEquals(2700, sent.get(0).getDuration());
        // The 8 km typed in metric is stored in miles: 8 × 0.6213712 ≈ 4.971, compared within
        // 0.001.
        assertEquals(8 * 0.6213712f, sent.get(0).getDistance(), 0.001f);
        assertEquals(400, sent.get(0).getCalories());

        // Back on the status screen the cards fetch the week's progress and show the workout.
        StatusActivity status = open(StatusActivity.class, new Intent());
        ((ViewPager) status.findViewById(R.id.status_viewpager)).setCurrentItem(1);
        // Lets the cards' progress fetches finish before their text is searched.
        awaitTasks();
        View cards = status.findViewById(R.id.status_viewpager);
        // Each string must appear in some view under the pager; the distance is shown back in km,
        // not in the stored miles.
        for (String shown : new String[] { "1 of 3", "45 min", "8 km", "400 cal" }) {
            assertNotNull(shown, withText(cards, shown));
        }
    }

    /**
     * Edits, adds and deletes sets on the strength entry screen, then checks the sets sent and the
     * default used the next time.
     */
    @Test
    public void logStrength() throws Exception {
        signUp("ann@example.com");
        Activity add = open(AddActivityActivity.class, new Intent());
        Activity list = tap(add, R.id.strengthActivitiesButton);
        Activity entry = pick(list, (ExpandableListView) list.findViewById(R.id.activityListView), "Abdominal");
        // A lone set is reported as fixed; once there are two, both are reported as deletable.
        assertEquals(Arrays.asList("Set 1 Weight 100 lbs 12 fixed"), sets(entry));

        // Weight goes up one step and reps down one: 100 → 105 lbs and 12 → 11.
        tapIn(entry, 0, R.id.weightIncreaseButton);
        tapIn(entry, 0, R.id.repsDecreaseButton);
        // The new set copies the current values and is listed above set 1, so row 0 is always the
        // newest set.
        entry.findViewById(R.id.addSetButton).performClick();
        assertEquals(Arrays.asList("Set 2 Weight 105 lbs 11 deletable", "Set 1 Weight 105 lbs 11 deletable"), sets(entry));
        // Row 1 is set 1; the remaining set is renumbered to 1 and becomes fixed again.
        tapIn(entry, 1, R.id.deleteButton);
        assertEquals(Arrays.asList("Set 1 Weight 105 lbs 11 fixed"), sets(entry));
        entry.findViewById(R.id.addSetButton).performClick();
        // Adds another 105 × 11 set and raises the new row 0 to 12 reps, so the server gets 105 ×
        // 11 then 105 × 12, oldest set first.
        tapIn(entry, 0, R.id.repsIncreaseButton);

        tapDone(entry);
        waitFor(entry::isFinishing);
        await(AccountManager.getInstance().retrievePerformedWorkouts());
        Set[] sent = AccountManager.getInstance().getPerformedWorkouts(LocalDate.now(), LocalDate.now()).get(0).getSets();
        assertEquals(2, sent.length);
        // Weights print with a decimal part, as in "105.0".
        assertEquals("105.0x11 105.0x12", sent[0].getWeight() + "x" + sent[0].getReps() + " " + sent[1].getWeight() + "x" + sent[1].getReps());

        // The next time, the first set starts from the last set logged for this activity.
        entry = pick(list, (ExpandableListView) list.findViewById(R.id.activityListView), "Abdominal");
        // The new first set takes weight and reps from the last set sent, 105 × 12, not the first
        // default of 100 × 12.
        assertEquals(Arrays.asList("Set 1 Weight 105 lbs 12 fixed"), sets(entry));
    }

    /**
     * Checks the recent list's order, dates and type filter, and that logging from it returns to
     * the add screen and moves that activity to the top.
     */
    @Test
    public void recentActivities() throws Exception {
        signUp("ann@example.com");
        // Ten and three days ago, so the expected order is by date, newest first.
        DateTime abdominal = DateTime.now().minusDays(10), treadmill = DateTime.now().minusDays(3);
        RecentActivityPersistence.persistRecentActivity(RuntimeEnvironment.getApplication(), abdominal, FitnessActivity.ABDOMINAL);
        RecentActivityPersistence.persistRecentActivity(RuntimeEnvironment.getApplication(), treadmill, FitnessActivity.TREADMILL);
        Activity add = open(AddActivityActivity.class, new Intent());
        Activity recent = tap(add, R.id.recentActivitiesButton);
        ExpandableListView list = (ExpandableListView) recent.findViewById(R.id.recentActivityListView);
        // Passing false leaves out the group headers, leaving only "name date" rows.
        assertEquals(Arrays.asList("Treadmill " + DAY.print(treadmill), "Abdominal " + DAY.print(abdominal)), rows(list, false));

        Spinner types = (Spinner) recent.findViewById(R.id.bodyPartSpinner);
        // This spinner shares the body-part id but lists equipment types.
        assertEquals(Arrays.asList("All", "Cardio Equipment", "Strength Equipment"), items(types));
        // Index 2 is "Strength Equipment", so only the abdominal row remains.
        types.setSelection(2);
        idle();
        assertEquals(Arrays.asList("Abdominal " + DAY.print(abdominal)), rows(list, false));

        // Picking one opens its entry screen; after Done the app goes back to the add-activity screen.
        Activity entry = pick(recent, list, "Abdominal");
        // A strength entry can be sent with its default set alone, so no typing is needed.
        tapDone(entry);
        // peekNextStartedActivity does not consume the intent, so the next line still gets it.
        waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(AddActivityActivity.class.getName(), back.getComponent().getClassName());
        // The mask isolates CLEAR_TOP from any other flags on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        recent = tap(add, R.id.recentActivitiesButton);
        list = (ExpandableListView) recent.findViewById(R.id.recentActivityListView);
        // Still two rows: logging Abdominal updates its entry to today and moves it first instead
        // of adding a duplicate.
        assertEquals(Arrays.asList("Abdominal " + DAY.print(DateTime.now()), "Treadmill " + DAY.print(treadmill)), rows(list, false));
    }

    /**
     * Queues three workouts while the server is down, deletes one from the pending screen and
     * checks that Done sends the rest in the order they were saved.
     */
    @Test
    public void pendingActivities() throws Exception {
        signUp("ann@example.com");
        Activity add = open(AddActivityActivity.class, new Intent());
        Activity cardio = tap(add, R.id.cardioActivitiesButton);
        Activity strength = tap(add, R.id.strengthActivitiesButton);
        serverDown();
        logWhileDown(pick(cardio, (ExpandableListView) cardio.findViewById(R.id.activityListView), "Treadmill"), "30");
        logWhileDown(pick(strength, (ExpandableListView) strength.findViewById(R.id.activityListView), "Abdominal"), null);
        // Gives the Rower entry a later save time than the first two, so the order below does not
        // depend on timing.
        Thread.sleep(1000);
        logWhileDown(pick(cardio, (ExpandableListView) cardio.findViewById(R.id.activityListView), "Rower"), "20");
        serverUp();

        add = open(AddActivityActivity.class, new Intent());
        // A new add screen is opened so it reads the count after all three saves.
        assertEquals("3", text(add, R.id.numPendingText));
        Activity pending = tap(add, R.id.pendingActivityStuff);
        // The pending list shows the newest first; a strength workout shows its set count where
        // cardio shows minutes.
        assertEquals(Arrays.asList("Rower 20 min", "Abdominal 1 set", "Treadmill 30 min"), pendingRows(pending));
        // Deletes row 1, the Abdominal entry, from the list's own rows.
        tapIn(pending, R.id.pendingActivityList, 1, R.id.paDeleteButton);
        assertEquals(Arrays.asList("Rower 20 min", "Treadmill 30 min"), pendingRows(pending));

        // Done sends the rest, oldest first, and leaves nothing pending.
        tapDone(pending);
        waitFor(pending::isFinishing);
        assertEquals(0, PendingActivityPersistence.getNumPending(pending));
        await(AccountManager.getInstance().retrievePerformedWorkouts());
        List<PerformedWorkout> sent = AccountManager.getInstance().getPerformedWorkouts(LocalDate.now(), LocalDate.now());
        // Sent oldest first, so the server gets Treadmill before Rower, the reverse of the list's
        // display order.
        assertEquals(Arrays.asList(PerformedWorkoutType.TREADMILL, PerformedWorkoutType.ROWER), Arrays.asList(sent.get(0).getType(), sent.get(1).getType()));
        assertEquals(2, sent.size());
        // Rising server numbers show the order in which the workouts arrived, not merely the order
        // the fetch returned them.
        assertTrue("sent in order", serverId(sent.get(0)) < serverId(sent.get(1)));

        // With nothing left, Done starts no request and shows no progress that nothing would hide.
        pending = open(PendingActivitiesActivity.class, new Intent());
        // Counting dialogs before and after shows whether the tap opened any, since the count only
        // grows.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tapDone(pending);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** Logs the entry screen's workout while the server is down: the app keeps it and says so. */
    private static void logWhileDown(Activity entry, String minutes) throws Exception {
        // Taking the count first lets the check below require exactly one new entry.
        int before = PendingActivityPersistence.getNumPending(entry);
        // Null is for strength entries, which are sent with their default set and no typed value.
        if (minutes != null) {
            type(entry, R.id.durationValue, minutes);
        }
        tapDone(entry);
        // The failure arrives asynchronously, so the test waits for the error dialog.
        waitFor(() -> errorMessage() != null);
        assertEquals("There was an error communicating with the Pelvidor servers. Your activity was saved and will be sent later.", errorMessage());
        // The failed workout is kept in the pending store at the moment the message is shown.
        assertEquals(before + 1, PendingActivityPersistence.getNumPending(entry));
        // Dismissing the dialog clears the way for the next pick.
        tapOk();
    }

    /**
     * Reads each row of the pending list in on-screen order as "activity value-with-units".
     */
    private static List<String> pendingRows(Activity pending) {
        List<String> rows = new ArrayList<String>();
        ViewGroup list = (ViewGroup) pending.findViewById(R.id.pendingActivityList);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.paActivityText) + " " + text(list.getChildAt(i), R.id.paValueWithUnitsText));
        }
        return rows;
    }

    /**
     * Scans a known machine's QR code to open its entry screen and video tip, then checks that
     * unknown text is refused with a message.
     */
    @Test
    public void scanMachineQrCode() throws Exception {
        signUp("ann@example.com");
        // The controller is kept so the add screen can be paused and resumed around each scan and
        // receive the scanner's result.
        ActivityController<AddActivityActivity> controller = Robolectric.buildActivity(AddActivityActivity.class, new Intent()).setup();
        AddActivityActivity add = controller.get();
        // The machine's first QR code text; the video tip opens that same text as its data.
        String legPress = FitnessActivity.LEGPRESS.getQrCodes()[0];
        scan(controller, legPress);
        // Follows the entry screen that the add screen started after receiving the scan result.
        Activity entry = follow(add);
        assertEquals("Leg Press", text(entry, R.id.activityNameText));
        assertEquals("Strength Equipment", ((EnterStrengthActivityActivity) entry).getSupportActionBar().getTitle());
        entry.findViewById(R.id.videoTipButton).performClick();
        Intent video = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(legPress, video.getDataString());

        scan(controller, "http://www.example.org/unknown-machine");
        // An unrecognized code opens no entry screen; the add screen shows this message.
        assertEquals("QR code not recognized.", errorMessage());
    }

    /**
     * Opens the scanner from the add-activity screen and holds a QR code of the text before the
     * camera, whose preview frames are NV21: a luminance byte a pixel, then the chroma at mid grey.
     */
    private static void scan(ActivityController<AddActivityActivity> controller, String text) throws Exception {
        // Tapping the scan button returns the scanner screen it started.
        ScanQrCodeActivity scan = (ScanQrCodeActivity) tap(controller.get(), R.id.scanQrCodeButton);
        // Pauses the add screen as a real launch would once the scanner covers it; it is resumed
        // after the result.
        controller.pause();
        // The fake holder stands in for the preview surface; firing its callbacks is what makes
        // the scanner open and start the camera.
        FakeSurfaceHolder surface = shadowOf((SurfaceView) scan.findViewById(R.id.qrCodeSurfaceView)).getFakeSurfaceHolder();
        // The callbacks are copied first so a callback that changes the holder's list cannot break
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(surface.getCallbacks())) {
            callback.surfaceCreated(surface);
        }
        // Reads the scanner's camera through its private field to learn the preview size and to
        // drive its callback.
        Camera camera = ReflectionHelpers.getField(scan, "m_camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at the preview size, so each matrix cell maps to exactly one frame
        // pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width × height luminance bytes plus half that again for chroma; for example
        // 640 × 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Fills everything with 128 so the chroma part is neutral grey; the luminance part is
        // overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get luminance 0 and light ones 255, which is stored as the signed
                // byte -1.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Hands the frame to the scanner's preview callback; after decoding, the scanner must
        // already be finishing.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller, so the
        // scanner's code and intent are handed to the add screen here.
        shadowOf(controller.get()).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Resuming and then idling lets the add screen act on the result, either starting the
        // entry screen or showing the message.
        controller.resume();
        idle();
    }

    /** The number the server gave the workout as it arrived. */
    private static int serverId(PerformedWorkout workout) {
        // The greedy pattern strips everything up to the last slash, so a link ending in "/42"
        // gives 42; a non-numeric tail throws NumberFormatException.
        return Integer.parseInt(workout.getSelfLink().replaceFirst(".*/", ""));
    }
}
