package com.pelvidor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvidor.app.activities.StatusActivity;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the profile popup and alert tests: drive the status screen's profile card as a user does. */
final class ProfileSupport {
    private ProfileSupport() {
    }

    /** The status screen, swiped to its third card, the profile. */
    static ActivityController<StatusActivity> statusOnProfileCard() {
        ActivityController<StatusActivity> status = Robolectric.buildActivity(StatusActivity.class).setup();
        ((ViewPager) status.get().findViewById(R.id.status_viewpager)).setCurrentItem(2, false);
        idle();
        return status;
    }

    /**
     * Stops the screen as another one covers it, or brings it back. The system hides and shows its
     * window then, which Robolectric's controller does not do, so the window is told here.
     */
    static void cover(ActivityController<? extends Activity> screen, boolean covered) {
        if (covered)
            screen.pause().stop();
        screen.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(covered ? View.GONE : View.VISIBLE);
        if (!covered)
            screen.restart().start().resume();
        idle();
    }

    /** Opens the profile card's popup menu and taps the item with this text. */
    static void tapProfileMenuItem(StatusActivity status, int textId) {
        View card = status.findViewById(R.id.profileAccountNameText);
        while (card.findViewById(R.id.status_card_menu_button) == null)
            card = (View) card.getParent();
        card.findViewById(R.id.status_card_menu_button).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(withText(items, status.getString(textId)));
    }

    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Taps the action bar's Done action view. */
    static void tapDone(Activity activity) {
        withText(activity.getWindow().getDecorView(), "Done").performClick();
        idle();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The message of the dialog on screen. */
    static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Runs the main looper (and so the layout passes) for a second of its clock. */
    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds, while AccountManager's tasks run. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("condition not met", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Makes the app the one in front, or not, as ActivityManager's running tasks tell it. */
    static void appInFront(boolean inFront) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(inFront ? "com.pelvidor.app" : "com.example.other", "Main");
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
    }
}
