/*
 * Boots the app under Robolectric against a local FitnessServer, in a fixed order: the class setup
 * starts the server and publishes its URL as a system property before the test method runs, and
 * the teardown stops it. The test then takes each service start the application queued, runs it
 * through create and start, resolves and launches the launcher activity, and advances the main
 * looper's clock. The rendered window then goes to a PNG file and its visible texts go to standard
 * output.
 */
package com.pelvidor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvidor.api.requests.RequestFactory;
import com.pelvidor.stubs.FitnessServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app the way its host does, on the server stand-in: Robolectric creates the manifest's
 * application, the services it asks for are started, and the manifest's launcher activity is
 * launched. Saves the screen to target/start.png and prints the texts on it. Not a test: run it
 * with the README's start command. -Dport=N picks the stand-in's port (a free one by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {
    private static FitnessServer s_server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Integer.getInteger gives the -Dport value, or 0 when it is absent; the URL is built from
        // getPort() because with 0 the real port is only known once the server runs.
        s_server = FitnessServer.start(Integer.getInteger("port", 0));
        String url = "http://localhost:" + s_server.getPort();
        // Published as a system property so request code reading
        // RequestFactory.SERVER_URL_PROPERTY reaches this server; it is set here, before the test
        // method starts any service or activity.
        System.setProperty(RequestFactory.SERVER_URL_PROPERTY, url);
        System.out.println("Server stand-in: " + url);
    }

    @AfterClass
    public static void stopServer() {
        s_server.stop();
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();

        // The services that the application asked for in onCreate.
        Intent serviceIntent;
        // Pre-incremented below, so the first service gets start id 1, the second 2, and so on.
        int startId = 0;
        // Robolectric's getNextStartedService removes each intent it returns, so the loop ends
        // once every queued start has been taken.
        while ((serviceIntent = shadowOf(application).getNextStartedService()) != null) {
            // asSubclass throws ClassCastException when the named class is not a Service.
            Class<? extends Service> service =
                    Class.forName(serviceIntent.getComponent().getClassName()).asSubclass(Service.class);
            // create() then startCommand(flags 0, id) gives the service the onCreate then
            // onStartCommand order the system would.
            Robolectric.buildService(service, serviceIntent).create().startCommand(0, ++startId);
            System.out.println("Started " + service.getName());
        }

        // setPackage limits the query to this app's own activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        ActivityInfo info = application.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // Names the resolved class explicitly, so the intent the activity receives carries its
        // component as a real launch would.
        intent.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                .setup().visible().get();
        // Two seconds of main-looper clock let posted work, animations and responses delivered to
        // the main thread run before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View decorView = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so the w360dp-h640dp qualifiers give a 360 by 640 pixel
        // screen; the bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come from the NATIVE graphics mode set on the class.
        decorView.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if the target directory is
        // absent.
        File file = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + info.name + ", screen saved to " + file.getAbsolutePath());
        printTexts(decorView);
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped so only labels with content are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
