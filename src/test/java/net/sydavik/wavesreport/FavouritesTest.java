/*
 * Checks the favourites page against the forecast CSV rows under stubs/forecast-data. For each
 * card, expected rebuilds the text from the row for the hour the card names, after checking that
 * this hour is the one nearest the clock. point turns degrees into one of sixteen compass names.
 * The cases also cover a card that shows the error text, pull to refresh and the empty state.
 */
package net.sydavik.wavesreport;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sydavik.wavesreport.editonmap.EditOnMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The favourites page's cards, its empty state and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /** 16 sectors of 22.5 degrees, their bounds rounded to whole degrees, upper bound inclusive. */
    static String point(String degrees) {
        float d = Float.parseFloat(degrees);
        int sector = 0;
        // Counts the bounds that d exceeds: 12 passes round(11.25) = 11 but not 34, giving NNE;
        // 350 passes all 16, including 349, and sector % 16 wraps back to N.
        while (sector < 16 && d > Math.round(11.25 + 22.5 * sector)) {
            sector++;
        }
        return POINTS[sector % 16];
    }

    /**
     * The card a station should show: the stand-in's row for the hour the card's date names,
     * which must be the row nearest now; wind in m/s times factor.
     */
    static List<String> expected(String id, String name, String date, float factor, String unit)
            throws Exception {
        Matcher m = Pattern.compile("(Today|Tomorrow), (\\d+)(:00| AM| PM)").matcher(date);
        assertTrue(date, m.matches());
        // Converts the label to hours after today's midnight: "Today, 14:00" is 14, "Today, 12 PM"
        // is 0 + 12 = 12, and "Tomorrow, 12 AM" is 0 + 24 = 24.
        int hour = Integer.parseInt(m.group(2)) % (m.group(3).equals(":00") ? 24 : 12)
                + (m.group(3).equals(" PM") ? 12 : 0) + (m.group(1).equals("Tomorrow") ? 24 : 0);
        long now = Duration.between(LocalDate.now().atStartOfDay(), LocalDateTime.now()).toMinutes();
        // The card's hour may differ from the minutes since midnight by at most 31, a half hour
        // plus a minute of slack, which holds only for the nearest whole hour.
        assertTrue(date + " is not nearest now", Math.abs(hour * 60 - now) <= 31);
        // The line number is the hour. The columns used are wind speed in m/s (1), wind direction
        // (2), swell height (3) and swell direction (4); with factor 3.6, a speed of 5 becomes
        // "18.00 Km/h".
        String[] row = Files.readAllLines(Paths.get("stubs/forecast-data", id + ".csv")).get(hour).split(",");
        return asList(name, date, "Swell", row[3] + " m", point(row[4]), "Wind",
                String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(row[1]) * factor, unit), point(row[2]));
    }

    private static void assertCards(MainActivity activity) throws Exception {
        List<List<String>> cards = MainWindowTest.cards(activity);
        assertEquals(3, cards.size());
        assertEquals(expected("1001", "Bilbao", cards.get(0).get(1), 3.6f, "Km/h"), cards.get(0));
        assertEquals(expected("1009", "A Coruña", cards.get(1).get(1), 3.6f, "Km/h"), cards.get(1));
        assertEquals(asList("Getxo", activity.getString(R.string.card_error_text)), cards.get(2));
        assertEquals(View.GONE, activity.findViewById(R.id.no_content_layout).getVisibility());
    }

    @Test
    public void startShowsNearestReportsAndAnErrorCardAndPullReloadsThem() throws Exception {
        MainActivity activity = MainWindowTest.start("1001", "1009", "1002").get();
        assertCards(activity);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // The listener sits in a private field and is read by reflection, so the refresh can start
        // without a drag gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        swipe.setRefreshing(true);
        pull.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the pull, each card is cleared to its name alone; settle then lets the
        // reports load again.
        assertEquals(asList(asList("Bilbao"), asList("A Coruña"), asList("Getxo")), MainWindowTest.cards(activity));
        Start.settle();
        assertCards(activity);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void noFavouritesShowsEmptyStateWhoseButtonOpensMap() throws Exception {
        MainActivity activity = MainWindowTest.start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content_layout).getVisibility());
        assertTrue(MainWindowTest.cards(activity).isEmpty());
        activity.findViewById(R.id.add_favourites_button).performClick();
        MainWindowTest.assertStarted(activity, EditOnMapActivity.class);
    }
}
