/*
 * Drives one full app start under Robolectric from a single JUnit test. The launch intent comes
 * from the package manager, and its activity class is loaded by name and brought up through an
 * ActivityController. Each service that the launch recorded is then created and given one start
 * command. The test polls the weather shared preferences for the stored JSON, idling the main
 * looper between checks, and only then pauses and resumes the activity so the screen reads that
 * value. The HTTP server started first is stopped in finally, so it is closed even when a step
 * throws.
 */
package com.bravatix.weatheralarm;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravatix.weatheralarm.utils.ConstValue;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.WeatherApiStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric stands in for Android. Launches the manifest's launcher activity (the
 * application is created first), does the host's part of running the services it starts, with
 * the weather API stand-in serving on loopback, then prints the texts on the screen and writes
 * it to target/main-screen.png. Run by `mvn test -Dtest=AppStart` (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSearchManager.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Integer.getInteger yields null when the weather.stub.port system property is unset. The
        // server is started before the launch so that it is listening before any service runs.
        HttpServer stub = WeatherApiStub.start(Integer.getInteger("weather.stub.port"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The activity class is loaded by name from the launch intent, so the test follows
            // whatever the manifest declares as launcher. The cast is unchecked, hence the
            // suppressed warning.
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
            // setup() runs create, start, post-create, resume and visible in turn. Any service
            // started during that cycle is recorded by the shadow application for the loop below.
            Activity activity = controller.setup().get();

            Intent started;
            // Robolectric only records startService calls. Each recorded intent is taken off the
            // queue, and its class is built, created and sent one start command with flags 0 and
            // start id 1.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> service =
                        (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                Robolectric.buildService(service, started).create().startCommand(0, 1);
            }
            // Wall-clock deadline of 20 seconds. The loop ends as soon as the weather JSON
            // appears; after the deadline the run carries on and only reports that no answer came.
            long end = System.currentTimeMillis() + 20000;
            while (weatherJson(app) == null && System.currentTimeMillis() < end) {
                // Idling runs tasks that other threads posted to the main looper, and the sleep
                // gives those threads time to progress between checks.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            System.out.println(weatherJson(app) == null ? "No weather answer came in." : "Weather stored.");
            // The main screen reads the stored weather when it is shown again, as when the user
            // comes back to it.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            printTexts(screen);
            // The decor view has its laid-out size after setup. The native graphics mode makes
            // draw() render real pixels into this ARGB bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target", "main-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            // stop(0) closes the server without waiting for exchanges still in progress.
            stub.stop(0);
        }
    }

    /**
     * Null means nothing has been stored yet under the default-cities JSON key, which is the
     * signal the polling loop waits on.
     */
    private static String weatherJson(Context context) {
        return context.getSharedPreferences(ConstValue.WEATHER_SHARE_PREFERENCE, Context.MODE_MULTI_PROCESS)
                .getString(ConstValue.WEATHER_DEFAULT_CITIES_JSON, null);
    }

    /**
     * Depth-first walk that prints, in child order, the non-empty text of each TextView that is
     * shown and partly on screen. A view that is not shown ends the walk for its whole subtree,
     * since isShown is also false for its descendants.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        // getGlobalVisibleRect is false for a view clipped entirely out of view, such as a pager
        // page scrolled aside, so only text the picture can show is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
