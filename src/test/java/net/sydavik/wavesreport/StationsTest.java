/*
 * Robolectric tests of two things. First, a station renamed while the map is open keeps that name
 * in the drawer and on the cards, even across a simulated restart, until the name is removed.
 * Second, TwilightCalculator's sunrise and sunset match almanac times, with -1 for both where the
 * sun neither rises nor sets. The restart clears the in-memory name map, so names must come back
 * from storage, and the drawer and card checks go through MainWindowTest's helpers.
 */
package net.sydavik.wavesreport;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Instant;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Renamed stations and sunrise/sunset. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    /** The favourite stations' names in the drawer and on the cards. */
    private static void assertNames(MainActivity activity, String... names) {
        // Drawer rows are compared from the second row on, one row per given name and in order;
        // two names check rows 1 and 2.
        assertEquals(asList(names), MainWindowTest.rows(activity, false).subList(1, 1 + names.length));
        for (int i = 0; i < names.length; i++) {
            // On card i, the first text must equal the i-th name.
            assertEquals(names[i], MainWindowTest.cards(activity).get(i).get(0));
        }
    }

    /** A new process: nothing in memory, MainActivity started again from the stored files. */
    private static ActivityController<MainActivity> restart() throws Exception {
        // Without clearing the static name map, a name still held in memory would pass the checks
        // even if it had never been stored.
        ReflectionHelpers.<Map<?, ?>>getStaticField(LocationsList.class, "custom_names").clear();
        return MainWindowTest.start();
    }

    @Test
    public void renamedStationShowsItsNameUntilCleared() throws Exception {
        ActivityController<MainActivity> controller = MainWindowTest.start("1001", "1009");
        MainActivity activity = controller.get();
        MainWindowTest.click(activity, "Edit on map");
        // The rename happens between the click and returnFrom, as it would while the map activity
        // is open.
        LocationsList.saveStationName("1009", "Riazor", activity);
        MainWindowTest.returnFrom(controller, shadowOf(activity).getNextStartedActivity());
        assertNames(activity, "Bilbao", "Riazor");

        controller = restart();
        activity = controller.get();
        assertNames(activity, "Bilbao", "Riazor");

        MainWindowTest.click(activity, "Edit on map");
        LocationsList.removeStationName("1009", activity);
        MainWindowTest.returnFrom(controller, shadowOf(activity).getNextStartedActivity());
        // With its custom name removed, station 1009 falls back to its default name, on screen and
        // after a restart.
        assertNames(activity, "Bilbao", "A Coruña");
        assertNames(restart().get(), "Bilbao", "A Coruña");
    }

    private static void assertTwilight(double lat, double lng, String noon, String rise, String set) {
        TwilightCalculator calculator = new TwilightCalculator();
        calculator.calculateTwilight(Instant.parse(noon).toEpochMilli(), lat, lng);
        // A delta of 150 000 ms allows 2.5 minutes either way, since the almanac times are given
        // to the minute.
        assertEquals(Instant.parse(rise).toEpochMilli(), calculator.mSunrise, 150_000);
        assertEquals(Instant.parse(set).toEpochMilli(), calculator.mSunset, 150_000);
    }

    @Test
    public void twilightMatchesAlmanacAndHasNoneInPolarDayOrNight() {
        // London, shortest day: 08:04 to 15:53 GMT.
        assertTwilight(51.5074, -0.1278, "2024-12-21T12:00:00Z", "2024-12-21T08:04:00Z", "2024-12-21T15:53:00Z");
        // New York, longest day: 05:25 to 20:31 EDT, the sunset on the next UTC day.
        assertTwilight(40.7128, -74.0060, "2024-06-21T17:00:00Z", "2024-06-21T09:25:00Z", "2024-06-22T00:31:00Z");
        // Tromsø, polar night and midnight sun.
        for (String day : new String[] {"2024-12-21T11:00:00Z", "2024-06-21T11:00:00Z"}) {
            TwilightCalculator calculator = new TwilightCalculator();
            calculator.calculateTwilight(Instant.parse(day).toEpochMilli(), 69.6492, 18.9553);
            // -1 in both fields marks a day with no sunrise or sunset.
            assertEquals(-1, calculator.mSunrise);
            assertEquals(-1, calculator.mSunset);
        }
    }
}
