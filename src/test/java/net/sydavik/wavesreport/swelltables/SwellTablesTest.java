/*
 * Robolectric tests of a station's swell tables inside MainActivity. They cover one page per day,
 * the hourly rows and their day or night icon, the bar chart, row expansion, and the refresh,
 * go-to-now and show-on-map menu actions. They also cover the error view, the hour filters, the
 * today-page index and the chart's value labels. Each test starts through open(), which stores
 * preferences, disables the tutorial, serves test data with Start.host(), optionally points the
 * forecast URL elsewhere, starts MainActivity and opens the station as a card would. Results
 * depend on the clock, so nextDayCounts() shifts the expected page indexes after 23:30, and
 * sunrise and sunset are read from the fragment itself.
 */
package net.sydavik.wavesreport.swelltables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.MainActivity;
import net.sydavik.wavesreport.MainActivity.timeFilterModes;
import net.sydavik.wavesreport.R;
import net.sydavik.wavesreport.ReportEntry;
import net.sydavik.wavesreport.ReportEntryPackage;
import net.sydavik.wavesreport.Start;
import net.sydavik.wavesreport.SwellView2;
import net.sydavik.wavesreport.editonmap.EditOnMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** A station's tables by day, with chart, rows, menu, and the page rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class SwellTablesTest {

    /**
     * The activity built by the latest open(); the filter and image checks go through it.
     */
    MainActivity activity;

    /** Starts the app with these stored settings (key, value pairs) and opens the station as a card does. */
    SwellTablesMainFragment open(String station, String url, Object... prefs) throws Exception {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // prefs alternate key and value. Boolean values are stored as booleans and any other value
        // is cast to String, so a number value or an odd count throws.
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof Boolean) edit.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            else edit.putString((String) prefs[i], (String) prefs[i + 1]);
        }
        // commit writes synchronously, so the settings are in place before MainActivity reads
        // them.
        edit.commit();
        Helpers.setShouldShowTutorial(RuntimeEnvironment.getApplication(), false);
        Start.host();
        // Set only when a URL is given; with null, the property is left as it is.
        if (url != null) System.setProperty("forecast.url", url);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();
        // Opens the tables as a card tap would; the settle that follows lets the fragment load and
        // show its data.
        activity.openPortTableByStationID(station);
        Start.settle();
        return (SwellTablesMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** From 23:31 the app takes the next day as the one to show. */
    static int nextDayCounts() {
        Calendar now = Calendar.getInstance();
        // Gives 1 only from 23:31 to 23:59: 23:30 gives 0 and 23:45 gives 1.
        return now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) > 30 ? 1 : 0;
    }

    static List<Integer> hours(List<ReportEntry> entries) {
        List<Integer> hours = new ArrayList<>();
        // Keeps only the hours, so filter results compare as plain lists such as [9, 11].
        for (ReportEntry e : entries) hours.add(e.getHourOfDay());
        return hours;
    }

    String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void stationShowsDayPagesRowsChartAndExpandsARow() throws Exception {
        // Time format 0 gives 12-hour labels such as "12 AM" and wind format 2 gives knots, as the
        // first row's check below expects.
        SwellTablesMainFragment f = open("1001", null, "preference_time_format", "0", "preference_wind_format", "2");
        // Three days of data from today on, one page each.
        assertEquals(3, f.mPagerAdapter.getCount());
        assertEquals("Today", f.mPagerAdapter.getPageTitle(0));
        assertEquals("Tomorrow", f.mPagerAdapter.getPageTitle(1));
        // The pager opens on today's page, or on tomorrow's after 23:30.
        assertEquals(nextDayCounts(), f.mViewPager.getCurrentItem());
        // Forced to today's page so that the rows checked are today's, whatever the time.
        f.mViewPager.setCurrentItem(0, false);
        Start.settle();
        SwellTablesPageFragment page = f.mPagerAdapter.getCurrentFragment();
        RecyclerView list = page.getView().findViewById(R.id.my_recycler_view);
        // One row per hour.
        assertEquals(24, list.getAdapter().getItemCount());
        // Each row as the list binds it: night icon outside the computed sunrise..sunset hours.
        int sunrise = f.getSunrise().get(Calendar.HOUR_OF_DAY), sunset = f.getSunset().get(Calendar.HOUR_OF_DAY);
        for (int i = 0; i < 24; i++) {
            // Rows are made and bound directly, so all 24 are checked, not only those on screen.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            int hour = page.entries.get(i).getHourOfDay();
            // Both ends count as day: with sunrise at hour 8 and sunset at 17, hours 8 to 17 get
            // the sun icon.
            String icon = hour >= sunrise && hour <= sunset ? "ic_white_balance_sunny_black_24dp" : "ic_weather_night_black_24dp";
            // The same constant state means the same drawable resource, even across separate
            // drawable instances.
            assertSame("row " + hour, activity.getImage(icon).getConstantState(),
                    ((ImageView) row.itemView.findViewById(R.id.image_daytime)).getDrawable().getConstantState());
            // The midnight row's time, swell height and wind, in the chosen formats.
            if (i == 0)
                assertEquals(Arrays.asList("12 AM", "2.28 m", "12.05 Kn"), Arrays.asList(text(row.itemView, R.id.date),
                        text(row.itemView, R.id.swell_size), text(row.itemView, R.id.wind_size)));
        }
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.swelltables_chart_linearlayout).getVisibility());
        // The chart's x labels use the same 12-hour format, one per hour, matching its 24 bars.
        assertEquals(Arrays.asList("12 AM", "1 AM"), f.mChart.getData().getXVals().subList(0, 2));
        assertEquals(24, f.mChart.getData().getDataSet().getEntries().size());
        String modelRun = text(f.getView(), R.id.salida_modelo_text);
        // The model run line must end with today's date as dd/MM/yyyy followed by 12:00 AM;
        // anything may come before the date.
        assertTrue(modelRun, modelRun.matches("Model run: .*" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + " 12:00 AM"));

        list.scrollToPosition(0);
        Start.settle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The current hour's row shows the important marker and starts unfolded, so row 1 is used
        // instead.
        if (row.findViewById(R.id.important_marker).getVisibility() == View.VISIBLE)
            row = list.findViewHolderForAdapterPosition(1).itemView; // the current hour starts unfolded
        int folded = row.findViewById(R.id.main_linearlayout).getHeight();
        // Folded, the row is exactly as high as its main layout.
        assertEquals(folded, row.getHeight());
        row.performClick();
        Start.settle();
        // Unfolded, the row grows by more than the swell shape's height.
        assertTrue(row.getHeight() > folded + row.findViewById(R.id.swell_fondo1_shape_dialog).getHeight());

        // The loading waves keep one loop through a new size, so stopping them stops it.
        f.mSwellView.startGameLoop();
        // A wider layout gives the view a new size while its loop is running.
        f.mSwellView.layout(0, 0, f.mSwellView.getWidth() + 10, 100);
        f.mSwellView.stopGameLoop();
        // Waits for the loop thread to end before checking that no GameLoopThread is left in the
        // process.
        Thread.sleep(200);
        for (Thread thread : Thread.getAllStackTraces().keySet())
            assertFalse(thread instanceof SwellView2.GameLoopThread);
    }

    @Test
    public void refreshReloadsAfterAFailedLoadAndShowOnMapOpensTheMap() throws Exception {
        // Port 1 on loopback refuses the connection, so the first load fails and the error view
        // shows.
        SwellTablesMainFragment f = open("1009", "http://127.0.0.1:1/"); // nothing answers there
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.error_layout).getVisibility());
        // The refresh after Start.host() must load: the error view goes, and the chart and the
        // Today page appear.
        Start.host();
        // onOptionsItemSelected returns true for a handled item.
        assertTrue(f.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_button)));
        Start.settle();
        assertEquals(View.GONE, f.getView().findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.swelltables_chart_linearlayout).getVisibility());
        assertEquals("Today", f.mPagerAdapter.getPageTitle(0));

        assertTrue(f.onOptionsItemSelected(new RoboMenuItem(R.id.show_onmap_button)));
        // Show on map starts EditOnMapActivity with this station's id as STATION_ID.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditOnMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1009", map.getStringExtra("STATION_ID"));
    }

    @Test
    public void goToNowShowsTheCurrentHourAndPullRefreshesOnlyAtTheListTop() throws Exception {
        SwellTablesMainFragment f = open("1001", null);
        // Starts from the last page, so go-to-now has to move the pager back.
        f.mViewPager.setCurrentItem(f.mPagerAdapter.getCount() - 1, false);
        Start.settle();
        assertTrue(f.onOptionsItemSelected(new RoboMenuItem(R.id.action_movedown_button)));
        Start.settle();
        assertEquals(nextDayCounts(), f.mViewPager.getCurrentItem());
        SwellTablesPageFragment page = f.mPagerAdapter.getCurrentFragment();
        RecyclerView list = page.getView().findViewById(R.id.my_recycler_view);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // The current hour, rounded to the nearest: 14:29 gives 14 and 14:30 gives 15.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + (Calendar.getInstance().get(Calendar.MINUTE) >= 30 ? 1 : 0);
        // Checked only while today's page is the one shown, that is, until 23:30.
        if (nextDayCounts() == 0)
            assertTrue(rows.findFirstVisibleItemPosition() <= now && now <= rows.findLastVisibleItemPosition());

        MultiSwipeRefreshLayout swipe = f.getView().findViewById(R.id.swipe_container);
        list.scrollToPosition(0);
        Start.settle();
        // At the top the list can't scroll up, so a pull starts a refresh; lower down, as at row
        // 20, a pull scrolls the list instead.
        assertFalse(swipe.canChildScrollUp());
        list.scrollToPosition(20);
        Start.settle();
        assertTrue(swipe.canChildScrollUp());
    }

    @Test
    public void stationWithoutDataShowsErrorAndGraphSettingOffHidesChart() throws Exception {
        // Station 1002 has no data: the error shows, loading is hidden and the refresh spinner is
        // stopped.
        SwellTablesMainFragment f = open("1002", null);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.loading_layout).getVisibility());
        assertFalse(f.mSwipeRefreshLayout.isRefreshing());

        // Reopened with the graph setting false: the pages still load, but the chart stays hidden
        // and gets no data.
        f = open("1001", null, "preference_show_graph", false);
        assertEquals("Today", f.mPagerAdapter.getPageTitle(0));
        assertEquals(View.GONE, f.getView().findViewById(R.id.swelltables_chart_linearlayout).getVisibility());
        assertNull(((BarChart) f.getView().findViewById(R.id.chart)).getData());
    }

    @Test
    public void filterTodayPageAndValueLabelRules() throws Exception {
        SwellTablesMainFragment f = open("1001", null);
        // Today's entries, looked up by day of year.
        ArrayList<ReportEntry> day = f.portTablesReportEntriesPackage.getEntries(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        activity.setTimeFilterMode(timeFilterModes.SHOWRANGE);
        activity.setTimeFilterStart("9:00");
        activity.setTimeFilterEnd("12:00");
        activity.setTimeInterval(2);
        // A 9:00 to 12:00 range in 2-hour steps keeps 9 and 11; 13 would fall past the end.
        assertEquals(Arrays.asList(9, 11), hours(f.filterEntries(day)));
        // A refresh puts the new rows on the page already shown.
        f.updateDownload();
        Start.settle();
        assertEquals(Arrays.asList(9, 11), hours(f.mPagerAdapter.getCurrentFragment().entries));
        activity.setTimeInterval(1);
        activity.setTimeFilterMode(timeFilterModes.SHOWDAYLIGHT);
        List<Integer> daylight = new ArrayList<>();
        // Daylight keeps every hour from sunrise to sunset, both ends included.
        for (int h = f.getSunrise().get(Calendar.HOUR_OF_DAY); h <= f.getSunset().get(Calendar.HOUR_OF_DAY); h++) daylight.add(h);
        assertEquals(daylight, hours(f.filterEntries(day)));
        activity.setTimeFilterMode(timeFilterModes.SHOWALL);
        assertEquals(24, f.filterEntries(day).size());

        // Today's page index, also counted past shown previous days; -1 without data.
        assertEquals(nextDayCounts(), f.calculateTodayViewPagerIndex());
        ArrayList<ReportEntry> days = new ArrayList<>();
        // Three entries at noon, yesterday, today and tomorrow, stored at indexes 0 to 2.
        for (int d = -1; d <= 1; d++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, d);
            days.add(new ReportEntry());
            days.get(d + 1).setDate(new SimpleDateFormat("yyyy-MM-dd 12:00:00").format(c.getTime()), activity);
        }
        f.portTablesReportEntriesPackage = new ReportEntryPackage(days, "1001");
        activity.setPreviousDaysVisible(true);
        // With previous days visible, yesterday takes page 0 and today moves to page 1.
        assertEquals(1 + nextDayCounts(), f.calculateTodayViewPagerIndex());
        // A later year's day with a smaller day number, as January's in December, stays a page.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.YEAR, 1);
        // A year ahead and two days back: the date is later than today, though its day number is
        // usually smaller.
        later.add(Calendar.DAY_OF_YEAR, -2);
        days.add(new ReportEntry());
        days.get(3).setDate(new SimpleDateFormat("yyyy-MM-dd 12:00:00").format(later.getTime()), activity);
        activity.setPreviousDaysVisible(false);
        f.mPagerAdapter.setData(new ReportEntryPackage(days, "1001"));
        // With previous days hidden, yesterday is dropped, and today, tomorrow and the later date
        // make 3 pages.
        assertEquals(3, f.mPagerAdapter.getCount());
        f.portTablesReportEntriesPackage = null;
        // With no data package the index is -1.
        assertEquals(-1, f.calculateTodayViewPagerIndex());

        // Chart values: even bars only; the total on the top segment, or the bottom one alone.
        ValueFormatter labels = f.mChart.getData().getDataSet().getValueFormatter();
        // The third argument picks the bar: 2 and 0 are even and get labels, 3 is odd and gets
        // none.
        BarEntryDirection stacked = new BarEntryDirection(0, new float[]{1.5f, 0.8f}, 2);
        assertEquals("", labels.getFormattedValue(1.5f, stacked, 0, null));
        // The top segment carries the stack total, 1.5 + 0.8 = 2.3, with one decimal; the bottom
        // segment is blank.
        assertEquals("2.3", labels.getFormattedValue(0.8f, stacked, 0, null));
        BarEntryDirection bottomOnly = new BarEntryDirection(0, new float[]{2f, 0f}, 0);
        // With a zero top segment, the bottom segment shows its own value; trim drops any padding
        // around the label.
        assertEquals("2.0", labels.getFormattedValue(2f, bottomOnly, 0, null).trim());
        assertEquals("", labels.getFormattedValue(0f, bottomOnly, 0, null));
        // The odd bar 3 stays blank even on its top segment.
        assertEquals("", labels.getFormattedValue(0.8f, new BarEntryDirection(0, new float[]{1.5f, 0.8f}, 3), 0, null));
    }
}
