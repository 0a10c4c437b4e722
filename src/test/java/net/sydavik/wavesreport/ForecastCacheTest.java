/*
 * Checks the station forecast cache through Helpers.getStationReportEntryPackage. A first fetch
 * downloads from the local forecast server and writes an "<id>_cache" file. A fresh cache is then
 * served even when the server can't be reached. A stale cache is either replaced by a new download
 * or returned flagged as a failed update, and a station with no data gives null.
 */
package net.sydavik.wavesreport;

import static org.junit.Assert.*;

import android.app.Activity;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastCacheTest {

    @Test
    public void downloadsSavesCacheAndServesFreshCacheWithoutRequest() throws Exception {
        Start.host();
        Activity app = Robolectric.buildActivity(MainActivity.class).get();
        ReportEntryPackage downloaded = Helpers.getStationReportEntryPackage("1001", app);
        assertEquals(3, downloaded.getEntriesTable().size());
        assertFalse(downloaded.isFailedUpdate());
        assertTrue(new File(app.getFilesDir(), "1001_cache").isFile());

        // Binding port 0 and closing the socket at once leaves a local port nobody listens on, so
        // any request made below would fail; equal first dates and update times show the cache
        // answered.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("forecast.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        ReportEntryPackage cached = Helpers.getStationReportEntryPackage("1001", app);
        assertEquals(downloaded.getFirstDateInEntries(), cached.getFirstDateInEntries());
        assertEquals(downloaded.getLastTimeUpdated(), cached.getLastTimeUpdated());
    }

    @Test
    public void staleCacheIsReplacedOrFlaggedOnFailedUpdateAndNoDataGivesNull() throws Exception {
        Start.host();
        Activity app = Robolectric.buildActivity(MainActivity.class).get();
        assertNull(Helpers.getStationReportEntryPackage("1002", app));
        assertFalse(new File(app.getFilesDir(), "1002_cache").exists());

        long now = System.currentTimeMillis();
        // The first row is three days old, there are 72 rows (one day at 20-minute steps), and the
        // last check was 20 minutes ago. That is past both download thresholds, so each fetch
        // below goes to the server.
        ReportEntryPackage stale = ReportRulesTest.pack(now - 3 * ReportRulesTest.DAY, 72, now - 20 * 60_000L);
        Helpers.saveReportEntriesPackageToFile("1001", stale, app);
        Helpers.saveReportEntriesPackageToFile("1002", stale, app);

        ReportEntryPackage failed = Helpers.getStationReportEntryPackage("1002", app);
        // The download for 1002 fails, so the stale rows come back marked as a failed update.
        assertTrue(failed.isFailedUpdate());
        assertEquals(stale.getFirstDateInEntries(), failed.getFirstDateInEntries());

        ReportEntryPackage fresh = Helpers.getStationReportEntryPackage("1001", app);
        assertFalse(fresh.isFailedUpdate());
        assertEquals(3, fresh.getEntriesTable().size());
    }
}
