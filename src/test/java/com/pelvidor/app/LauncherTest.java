/*
 * Resolves the app's launcher screen as the system does, from a main/launcher intent limited to
 * the app's own package, builds it, and checks that its sign-in, take-tour and create-account
 * buttons are all shown.
 */
package com.pelvidor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsTheTitleScreensButtons() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Throws a NullPointerException when no activity in the package answers the launcher
        // intent.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // Makes the intent explicit, as the system's own launch would be.
        intent.setClassName(info.packageName, info.name);

        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                .setup().get();
        // Advances the looper clock two seconds so delayed posted work runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(activity.findViewById(R.id.signInButton).isShown());
        assertTrue(activity.findViewById(R.id.takeTourButton).isShown());
        assertTrue(activity.findViewById(R.id.createAccountButton).isShown());
    }
}
