/*
 * Launches the app through its launcher intent, as the home screen would, and checks the
 * first-start flow. Favourites are shown with the tutorial started over them. The four tutorial
 * slides are stepped through one at a time with their button, and a later launch shows no tutorial
 * once it is done.
 */
package net.sydavik.wavesreport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.sydavik.wavesreport.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartAndTutorialTest {

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.sydavik.wavesreport");
    }

    static List<View> views(View v) {
        // Depth-first list of a view and all its descendants, the view itself first.
        List<View> all = new ArrayList<>(List.of(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return all;
    }

    /** Texts the user sees after a frame is drawn (a frame moves the pager's scroll on). */
    static List<String> onScreen(Activity a) {
        View d = a.getWindow().getDecorView();
        // Drawing onto a throwaway bitmap runs one frame. The filter then keeps only text views
        // that are shown and have some part inside the window, so slides scrolled out of the pager
        // drop out.
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
        return views(d).stream()
                .filter(v -> v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect()))
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void launcherShowsFavouritesAndFirstStartOpensTutorialOverIt() throws Exception {
        Start.host();
        // Unlike MainWindowTest, the tutorial is not switched off here, so this launch counts as a
        // first start.
        Start.favourites("1001");
        Activity main = Start.launch(launcher());

        assertTrue(main instanceof MainActivity);
        List<String> texts = Start.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of(main.getString(R.string.title_favourites),
                "Bilbao", main.getString(R.string.card_swell_label))));
        // The local server supplied station 1001's data, so its card shows no error.
        assertFalse(texts.contains(main.getString(R.string.card_error_text)));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tutorialShowsFourSlidesInOrderAndDoneSkipsItNextStart() throws Exception {
        Start.host();
        Activity main = Start.launch(launcher());
        Activity tutorial = Start.launch(shadowOf(main).getNextStartedActivity());
        int[] titles = {R.string.tutorial_1_title, R.string.tutorial_2_title,
                R.string.tutorial_3_title, R.string.tutorial_4_title};
        // Each pass checks that the current slide's title is visible and the next one is not yet,
        // then taps the first button found.
        for (int i = 0; i < titles.length; i++) {
            List<String> seen = onScreen(tutorial);
            assertTrue(i + ": " + seen, seen.contains(tutorial.getString(titles[i])));
            if (i < 3) assertFalse(seen.contains(tutorial.getString(titles[i + 1])));
            // No tap before the last one may close either activity.
            assertFalse(tutorial.isFinishing() || main.isFinishing());
            views(tutorial.getWindow().getDecorView()).stream()
                    .filter(v -> v instanceof Button).findFirst().get().performClick();
            Start.settle();
        }
        assertTrue(tutorial.isFinishing());

        // The finished tutorial's state lasts within the same test, so this launch starts nothing
        // and shows favourites directly.
        Activity again = Start.launch(launcher());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(onScreen(again).contains(again.getString(R.string.title_favourites)));
    }
}
