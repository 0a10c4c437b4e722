/*
 * Checks the rules in Helpers, ReportEntry and ReportEntryPackage using hand-built data. Covered
 * are when a cached package is due a new download, how a forecast JSON row maps to fields,
 * direction sectors, wind and time formatting by preference, and how a package groups rows by day
 * and picks the row to show. Each test here runs with the default time zone forced to UTC and
 * restored afterwards. pack builds packages at 20-minute steps and is also used by
 * ForecastCacheTest.
 */
package net.sydavik.wavesreport;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {
    /**
     * Milliseconds; STEP is the gap between forecast rows, so 72 rows make one day.
     */
    static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR, STEP = 20 * MIN;
    private final TimeZone zone = TimeZone.getDefault();

    @Before public void utc() { TimeZone.setDefault(TimeZone.getTimeZone("UTC")); } // no DST jumps
    @After public void restore() { TimeZone.setDefault(zone); }

    /** A package of rows every 20 minutes from start (ms), last checked at updated (ms). */
    static ReportEntryPackage pack(long start, int count, long updated) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList<ReportEntry> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ReportEntry e = new ReportEntry();
            // Formatted in the JVM's default time zone, which is UTC while this class's tests run.
            e.setDate(format.format(new Date(start + i * STEP)), null);
            rows.add(e);
        }
        ReportEntryPackage p = new ReportEntryPackage(rows, "1001");
        // lastTimeUpdated is written by reflection so a test can set the age of the last check.
        Field last = ReportEntryPackage.class.getDeclaredField("lastTimeUpdated");
        last.setAccessible(true);
        last.set(p, new Date(updated));
        return p;
    }

    static MainActivity settings(String timeFormat, String windUnit) {
        // commit writes synchronously, so loadPreferences reads the new codes. For time, "1" is
        // 24-hour and "0" is 12-hour; for wind, "0" is m/s, "1" km/h and "2" knots, as the tests
        // below show.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_time_format", timeFormat)
                .putString("preference_wind_format", windUnit).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.loadPreferences();
        return activity;
    }

    @Test
    public void downloadOnlyWhenFirstRowTenHoursAwayAndLastCheckOverFifteenMinutes() throws Exception {
        long now = System.currentTimeMillis(), half = MIN / 2;
        // A first row 10 h 5 min old with the last check 16.5 min ago downloads, but 15.5 min ago
        // does not. A first row only 9 h 55 min old does not download even after an hour. The half
        // minutes keep each case clear of the exact 15-minute edge.
        assertTrue(Helpers.shouldDownloadNewEntries(pack(now - 10 * HOUR - 5 * MIN, 1, now - 16 * MIN - half)));
        assertFalse(Helpers.shouldDownloadNewEntries(pack(now - 10 * HOUR - 5 * MIN, 1, now - 15 * MIN - half)));
        assertFalse(Helpers.shouldDownloadNewEntries(pack(now - 9 * HOUR - 55 * MIN, 1, now - 60 * MIN)));
    }

    @Test
    public void parseJsonEntrySkipsIndexOneMapsFieldsAndSharesSwell() throws Exception {
        // Index 0 is the date and index 1 ("99") is ignored. Then come wind speed and direction,
        // total size, total direction, TP and TZ, wind-swell size and direction, and two groups of
        // size, direction and TZ.
        ReportEntry e = Helpers.ParseJSONEntry(new JSONArray(Arrays.asList("2024-03-05 16:45:00", "99",
                " 5\r\n", "45", "2.1", "90", "12.5", "8.5", "0.5", "135", "1.0", "180", "10.5", "2.5", "225", "11.5")), null);
        // Day 65 is 31 (January) + 29 (leap February) + 5; the wind speed loses its padding and
        // line break.
        assertEquals(List.of(65, 16, "5", "2.1", "12.5", "8.5", "0.5", "1.0", "10.5", "2.5", "11.5"),
                List.of(e.getDayOfYear(), e.getHourOfDay(), e.getWindSpeed(), e.getTotalSize(), e.getTotalTP(),
                        e.getTotalTZ(), e.getSwellVientoSize(), e.getFondo1Size(), e.getFondo1TZ(),
                        e.getFondo2Size(), e.getFondo2TZ()));
        assertEquals("NE E SE S SW", dirs(e));
        // Swell sizes 0.5 + 1.0 + 2.5 = 4.0 give shares 1.0/4 = 0.25, 2.5/4 = 0.625, (1.0 + 2.5)/4
        // = 0.875 and, for the wind swell, 0.5/4 = 0.125.
        assertArrayEquals(new float[]{0.25f, 0.625f, 0.875f, 0.125f}, new float[]{e.getFondo1Percent(),
                e.getFondo2Percent(), e.getFondoTotalPercent(), e.getWindPercent()}, 1e-6f);

        // Missing parts read as their defaults; with no swell parts every share is 0, not NaN.
        e = Helpers.ParseJSONEntry(new JSONArray(Arrays.asList("2024-03-05 16:45:00", "99",
                "null", "", "2", "", "", "null", "null", "", " ", "", "", "", "", "")), null);
        // Blank or "null" sizes and speed read as "0", while blank or "null" periods read as "-".
        assertEquals(List.of("0", "-", "-", "0", "0", "-", "0", "-"), List.of(e.getWindSpeed(), e.getTotalTP(),
                e.getTotalTZ(), e.getSwellVientoSize(), e.getFondo1Size(), e.getFondo1TZ(), e.getFondo2Size(),
                e.getFondo2TZ()));
        assertArrayEquals(new float[4], new float[]{e.getFondo1Percent(), e.getFondo2Percent(),
                e.getFondoTotalPercent(), e.getWindPercent()}, 0f);
    }

    static String dirs(ReportEntry e) {
        return String.join(" ", e.getWindDirString(), e.getTotalDirString(), e.getSwellVientoDirString(),
                e.getFondo1DirString(), e.getFondo2DirString());
    }

    @Test
    public void directionsFallInSixteenSectorsAndMissingShowsDash() {
        String[] names = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
                "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        // Upper bound in degrees of each 22.5-degree sector. Each sector is checked at its centre
        // i × 22.5, at its bound, and half a degree past it, which must fall in the next sector;
        // 349.5 wraps round to N.
        int[] upper = {11, 34, 56, 79, 101, 124, 146, 169, 191, 214, 236, 259, 281, 304, 326, 349};
        ReportEntry e = new ReportEntry();
        for (int i = 0; i < 16; i++) {
            for (float dir : new float[]{i * 22.5f, upper[i], upper[i] + 0.5f}) {
                e.setWindDir(String.valueOf(dir));
                String expected = names[dir > upper[i] ? (i + 1) % 16 : i];
                assertEquals(dir + "", expected, e.getWindDirString());
            }
        }
        e.setWindDir("270-W");
        assertEquals("W", e.getWindDirString());

        e = new ReportEntry();
        // Unset and unreadable directions both show a dash in every slot.
        assertEquals("- - - - -", dirs(e));
        e.setWindDir("x"); e.setTotalDir("x"); e.setSwellVientoDir("x"); e.setFondo1Dir("x"); e.setFondo2Dir("x");
        assertEquals("- - - - -", dirs(e));
    }

    @Test
    public void windSpeedInChosenUnitAndTimeInChosenFormat() {
        ReportEntry e = new ReportEntry();
        e.setWindSpeed("5");
        // 5 m/s × 3.6 = 18.00 km/h and × 1.943844 ≈ 9.72 knots, each with two decimals.
        assertEquals("5.00 m/s", e.getWindSpeedFormated(settings("1", "0")));
        assertEquals("18.00 Km/h", e.getWindSpeedFormated(settings("1", "1")));
        assertEquals("9.72 Kn", e.getWindSpeedFormated(settings("1", "2")));

        MainActivity h12 = settings("0", "1"), h24 = settings("1", "1");
        e.setDate("2024-03-05 16:45:00", null);
        // The 12-hour form shows only the hour, so 16:45 becomes 4 PM and 0:05 becomes 12 AM; the
        // 24-hour form keeps the minutes with no leading zero on the hour.
        assertEquals("4 PM 16:45", e.getTimeString(h12) + " " + e.getTimeString(h24));
        e.setDate("2024-03-05 00:05:00", null);
        assertEquals("12 AM 0:05", e.getTimeString(h12) + " " + e.getTimeString(h24));
    }

    @Test
    public void packageGroupsByDayAndPicksNearestRowOrLastRowOfLastDay() throws Exception {
        // Dividing and multiplying by DAY floors now to the last UTC midnight; 3 × 72 rows fill
        // today and the next two days.
        long now = System.currentTimeMillis(), midnight = now / DAY * DAY;
        ReportEntryPackage p = pack(midnight, 3 * 72, now);
        List<Integer> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (int d = 0; d < 3; d++) {
            c.setTimeInMillis(midnight + d * DAY);
            days.add(c.get(Calendar.DAY_OF_YEAR));
            assertEquals(72, p.getEntries(days.get(d)).size());
        }
        // The entries table's keys come out in day order.
        assertEquals(days, new ArrayList<>(p.getEntriesTable().keySet()));
        // The first row of the important day within (-30, 30] whole minutes of now.
        ReportEntry near = p.getNearestReportEntryByTime();
        long ago = now - near.getDateCalendar().getTimeInMillis();
        assertTrue(ago + "", ago > -30 * MIN && ago < 31 * MIN
                && (ago >= 11 * MIN || p.getEntries(near.getDayOfYear()).get(0) == near));

        // Today is not in an old package: the last row of its last day stands in.
        p = pack(midnight - 5 * DAY, 2 * 72, now);
        // Rows cover days −5 and −4, and the last day is the one shown. Its last row is 143 steps
        // after the start: midnight − 5 days + 2 days − 20 min = midnight − 3 days − STEP.
        c.setTimeInMillis(midnight - 4 * DAY);
        assertEquals(c.get(Calendar.DAY_OF_YEAR), p.getDayOfYearNearestEntry());
        assertEquals(new Date(midnight - 3 * DAY - STEP), p.getNearestReportEntryByTime().getDateCalendar().getTime());
        // A package without rows has no model run to show.
        assertEquals("", new ReportEntryPackage(new ArrayList<ReportEntry>(), "1001").getSalidaDeModelo(null));
    }
}
