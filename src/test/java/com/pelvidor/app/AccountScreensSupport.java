/*
 * Helpers that the account screens' tests share to act on Android views under Robolectric and read
 * back what the app did. After each action that can post work, such as a tap or a dialog button
 * press, the main looper is idled. This puts dialogs, fragment transactions and started screens in
 * place before the next check. follow removes the intent it reads from the recorded list, so each
 * started screen is checked once.
 */
package com.pelvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvidor.api.StandInTestBase;

import org.robolectric.Robolectric;

import java.util.Calendar;

/** Helpers for the account screens' tests: follow the app from screen to screen, wait, read dialogs. */
public abstract class AccountScreensSupport extends StandInTestBase {

    /** The screen the activity started last, built from the app's own intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Takes the intent off the recorded list, so a later follow or null check does not see it
        // again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // Compares by class name, so a wrong target fails here rather than when the screen is
        // built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the app's own intent passes its extras and flags to the new screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Sets the text directly, with no key events; text-change listeners on the view still run.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails the test here.
        assertTrue(activity.findViewById(id).performClick());
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The AlertDialog of the dialog fragment shown under the tag. */
    protected static AlertDialog dialog(FragmentActivity activity, String tag) {
        // Idles first, so a dialog fragment shown by the last action is committed and can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        // A dialog read under any tag must be an AlertDialog; a DatePickerDialog is one.
        return (AlertDialog) fragment.getDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps the dialog's OK (positive) button. */
    protected static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean visible(Activity activity, int id) {
        // Reads only this view's own flag; a view inside a hidden parent still counts as visible.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the create-account form's fields and picks 7 March 1980 in the birthdate picker. */
    protected static void fillAccountForm(FragmentActivity create, String email, String name, String password, String confirmation) {
        type(create, R.id.email, email);
        type(create, R.id.displayName, name);
        type(create, R.id.password, password);
        type(create, R.id.confirmPassword, confirmation);
        // A single ACTION_UP touch at the origin is what opens the picker for this field, as the
        // next lookup shows.
        create.findViewById(R.id.birthdateEditText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) dialog(create, "datePicker");
        // Calendar months count from 0, which is what updateDate expects.
        picker.updateDate(1980, Calendar.MARCH, 7);
        ok(picker);
    }
}
