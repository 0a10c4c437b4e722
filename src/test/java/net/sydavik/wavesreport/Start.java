package net.sydavik.wavesreport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sydavik.wavesreport.server.ForecastServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start with Robolectric as its host: the forecast-server stand-in on a loopback port,
 * MainActivity through the launcher intent and every activity it starts, each window's texts
 * printed and drawn to target/screenshots. -Dfavourites=id,id sets the stations the user chose
 * earlier. Tests use its host steps too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

    static ForecastServer server;
    static PausedExecutorService background;

    /** Starts the forecast-server stand-in once and lets background tasks run when settle says. */
    public static void host() throws Exception {
        if (server == null) {
            server = ForecastServer.start(0, new File("stubs/forecast-data"));
        }
        System.setProperty("forecast.url", server.getUrl());
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs the background loads and the main looper until both are done, delayed posts included. */
    public static void settle() {
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } while (background.hasQueuedTasks());
    }

    /** Launches what a start intent names, as Android would, and lets it load. */
    public static Activity launch(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** Stores the stations the user chose as favourites, as the app itself stores them. */
    public static void favourites(String... ids) {
        Helpers.saveLocationsEntriesToFile(new ArrayList<>(Arrays.asList(ids)),
                Robolectric.buildActivity(MainActivity.class).get());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        host();
        String favourites = System.getProperty("favourites", "");
        if (!favourites.isEmpty()) {
            favourites(favourites.split(","));
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.sydavik.wavesreport");
        Activity activity = launch(launcher);
        for (int window = 1; activity != null; window++) {
            String name = window + "-" + activity.getClass().getSimpleName();
            System.out.println("== " + name + ": " + texts(activity.getWindow().getDecorView()));
            screenshot(activity.getWindow().getDecorView(), name);
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : launch(next);
        }
    }
}
