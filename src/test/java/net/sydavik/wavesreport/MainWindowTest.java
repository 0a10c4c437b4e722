/*
 * Drives MainActivity through Robolectric with the local forecast server running and the tutorial
 * switched off. The helpers open the navigation drawer, tap rows by text, and read the shown page,
 * the favourites cards and the highlighted row. They also simulate leaving for a started activity
 * and coming back. The tests use them to check drawer navigation and back, that settings picked in
 * PreferencesActivity show on cards and tables after returning, and that rating without a store
 * shows an error.
 */
package net.sydavik.wavesreport;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.sydavik.wavesreport.editfavourites.EditFavouritesFavouritesFragment;
import net.sydavik.wavesreport.editonmap.EditOnMapActivity;
import net.sydavik.wavesreport.favourites.FavouritesFragment;
import net.sydavik.wavesreport.help.HelpFragment;
import net.sydavik.wavesreport.preferences.PreferencesActivity;
import net.sydavik.wavesreport.swelltables.SwellTablesMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer, the pages and activities it opens, back, settings and rate app. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    /** Starts MainActivity, tutorial done, with these favourites stored, and lets its cards load. */
    static ActivityController<MainActivity> start(String... favourites) throws Exception {
        Start.host();
        // Set before setup so the first start shows the favourites page instead of starting
        // TutorialActivity.
        Helpers.setShouldShowTutorial(RuntimeEnvironment.getApplication(), false);
        if (favourites.length > 0) {
            Start.favourites(favourites);
        }
        // setup runs create, start and resume; settle then finishes the card loads queued on the
        // paused background executor.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Start.settle();
        return controller;
    }

    /** The drawer rows' texts; with marked, only those drawn as chosen. */
    static List<String> rows(Activity activity, boolean marked) {
        List<String> rows = new ArrayList<>();
        ListView list = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            // A row counts as chosen only when its text colour is exactly this ARGB value.
            if (!marked || row.getCurrentTextColor() == 0xFF1976D2) {
                rows.add(row.getText().toString());
            }
        }
        return rows;
    }

    /** Lets a sliding view run a second of frames, as each drawn frame moves it on. */
    static void frames(View view) {
        // 60 frames of 16 ms advance the looper by 960 ms; computeScroll is called by hand because
        // nothing draws the view between idles.
        for (int frame = 0; frame < 60; frame++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Opens the drawer, taps the row with this text and lets the drawer slide shut. */
    static void click(Activity activity, String text) {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the rows exist at once; settle then lays out the list so
        // getChildAt finds them.
        drawerLayout.openDrawer(GravityCompat.START, false);
        Start.settle();
        ListView list = activity.findViewById(R.id.drawer_list);
        int position = rows(activity, false).indexOf(text);
        if (position < 0) {
            fail("no drawer row " + text);
        }
        list.performItemClick(list.getChildAt(position), position, position);
        // The tap only starts closing the drawer; it still reports open until the frames below
        // play the slide out.
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        frames(drawerLayout);
    }

    /**
     * The fragment in the container is the page the drawer last chose.
     */
    static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The texts of each favourites card, in list order. */
    static List<List<String>> cards(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<List<String>> cards = new ArrayList<>();
        // Views are read by adapter position, so every card must already be laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            cards.add(Start.texts(list.getLayoutManager().findViewByPosition(i)));
        }
        return cards;
    }

    /** The user leaves for the started activity and comes back from it. */
    static void returnFrom(ActivityController<MainActivity> controller, Intent started) {
        // Stopping first and restarting after the result follows the order Android uses when a
        // started activity returns; the canceled result carries no data, so only the resume path
        // can pick up changed settings.
        controller.pause().stop();
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        Start.settle();
    }

    static void assertStarted(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A null intent compares as null, so the assertion fails with the expected class name
        // instead of throwing.
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void drawerOpensEachPageAndBackReturnsToFavourites() throws Exception {
        MainActivity activity = start("1001", "1009").get();
        // Favourite stations appear by name, in stored order, between the Favourites row and the
        // fixed rows.
        assertEquals(asList("Favourites", "Bilbao", "A Coruña", "Edit favourites", "Edit on map",
                "Settings", "Help", "Rate the app"), rows(activity, false));
        assertEquals(asList("Favourites"), rows(activity, true));

        // Each drawer row paired with the fragment class it should show.
        Object[][] pages = {{"A Coruña", SwellTablesMainFragment.class},
                {"Edit favourites", EditFavouritesFavouritesFragment.class}, {"Help", HelpFragment.class}};
        for (Object[] item : pages) {
            click(activity, (String) item[0]);
            assertEquals(item[1], page(activity).getClass());
            assertEquals(asList(item[0]), rows(activity, true));
            assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
            // A station page gets the station's id as its STATION_ID argument and shows the
            // station's name.
            if (item[0].equals("A Coruña")) {
                assertEquals("1009", page(activity).getArguments().getString("STATION_ID"));
                assertTrue(Start.texts(page(activity).getView()).contains("A Coruña"));
            }
            // Back from any page returns to Favourites and moves the highlight back.
            activity.onBackPressed();
            Start.settle();
            assertEquals(FavouritesFragment.class, page(activity).getClass());
            assertEquals(asList("Favourites"), rows(activity, true));
        }

        // These rows start activities instead of swapping the page, so Favourites stays shown and
        // marked.
        click(activity, "Edit on map");
        assertStarted(activity, EditOnMapActivity.class);
        click(activity, "Settings");
        assertStarted(activity, PreferencesActivity.class);
        assertEquals(FavouritesFragment.class, page(activity).getClass());
        assertEquals(asList("Favourites"), rows(activity, true));

        // Back on the Favourites page finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Taps the setting with this key on the settings screen, then the row with this text in its list; returns the list's rows. */
    static List<String> choose(PreferencesActivity settings, String key, String row) {
        ListView screen = settings.getListView();
        for (int i = 0; i < screen.getAdapter().getCount(); i++) {
            // Rows are matched by preference key, not title; the click passes a null view and uses
            // only the index.
            if (key.equals(((Preference) screen.getAdapter().getItem(i)).getKey())) {
                screen.performItemClick(null, i, i);
            }
        }
        Start.settle(); // the list is drawn before it can be tapped
        // The latest alert dialog is the list the tap just opened.
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<String> rows = new ArrayList<>();
        for (CharSequence item : list.getItems()) {
            rows.add(item.toString());
        }
        list.clickOnItem(rows.indexOf(row));
        Start.settle(); // the dialog's dismiss stores the choice
        return rows;
    }

    @Test
    public void settingsChosenFromTheListsShowOnTheCardsAndTablesOnReturn() throws Exception {
        ActivityController<MainActivity> controller = start("1001");
        MainActivity activity = controller.get();
        List<String> card = cards(activity).get(0);
        // The factor and unit passed to FavouritesTest.expected are the wind unit in use: 3.6
        // turns m/s into km/h, as 5 m/s reads 18.00 Km/h in ReportRulesTest.
        assertEquals(FavouritesTest.expected("1001", "Bilbao", card.get(1), 3.6f, "Km/h"), card);
        // Before any change the card's time ends in a comma, a space and a whole hour in 24-hour
        // form.
        assertTrue(card.get(1), card.get(1).matches(".*, \\d+:00"));

        click(activity, "Settings");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PreferencesActivity settings = (PreferencesActivity) Start.launch(intent);
        // Each setting is a list or a check box: none takes typed text.
        for (int i = 0; i < settings.getListView().getAdapter().getCount(); i++) {
            assertFalse(settings.getListView().getAdapter().getItem(i) instanceof EditTextPreference);
        }
        choose(settings, "preference_wind_format", "Knots");
        choose(settings, "preference_time_format", "12 hours");
        choose(settings, "preference_show_filter", "Custom range");
        // Both range lists must offer every whole hour from 0:00 to 23:00.
        List<String> hours = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            hours.add(hour + ":00");
        }
        assertEquals(hours, choose(settings, "preference_time_filter_start", "9:00"));
        assertEquals(hours, choose(settings, "preference_time_filter_end", "12:00"));
        // The range is 9:00 to 12:00 every 2 hours, and the interval list offers 1 to 6.
        assertEquals(asList("1", "2", "3", "4", "5", "6"), choose(settings, "preference_interval_filter", "2"));
        returnFrom(controller, intent);

        card = cards(activity).get(0);
        assertTrue(card.get(1), card.get(1).matches(".*, \\d+ (AM|PM)"));
        // 1.943844 is the m/s-to-knots factor that goes with "Kn".
        assertEquals(FavouritesTest.expected("1001", "Bilbao", card.get(1), 1.943844f, "Kn"), card);
        click(activity, "Bilbao");
        Start.settle();
        List<String> rows = Start.texts(page(activity).getView());
        // From 9 AM in steps of 2 hours, only 9 AM and 11 AM fall in range. 10 AM and 12 PM are
        // off-step, and 8 AM is before the start.
        assertTrue(rows.toString(), rows.contains("9 AM") && rows.contains("11 AM"));
        assertFalse(rows.toString(), rows.contains("10 AM") || rows.contains("12 PM") || rows.contains("8 AM"));
    }

    @Test
    public void rateAppWithoutStoreShowsError() throws Exception {
        MainActivity activity = start().get();
        // With activity checks on, Robolectric throws ActivityNotFoundException when nothing
        // resolves an intent, as on a device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, "Rate the app");
        // That failure must surface as the no-market message while the activity stays open.
        assertTrue(Start.texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.error_noMarket)));
        assertFalse(activity.isFinishing());
    }
}
