/*
 * Fetches one station's report package off the UI thread and reports the entry nearest in time
 * through FavouritesTaskCallbacks. The station ID passed to execute is kept in a field so that
 * onPostExecute, on the UI thread, can name the station.
 */
package net.sydavik.wavesreport.favourites;

import android.app.Activity;
import android.os.AsyncTask;

import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.ReportEntry;
import net.sydavik.wavesreport.ReportEntryPackage;

public class FavouritesUpdateTask extends AsyncTask<String, Integer, ReportEntry> {

    String station_id = "";
    Activity mActivity;
    FavouritesTaskCallbacks mCallBack;

    public FavouritesUpdateTask(Activity activity, FavouritesTaskCallbacks callBack) {
        mActivity = activity;
        mCallBack = callBack;

    }

    @SafeVarargs
    @Override
    protected final ReportEntry doInBackground(String... args) {
        ReportEntry entry = null;
        station_id = args[0];

        ReportEntryPackage reportEntryPackage = Helpers.getStationReportEntryPackage(station_id, mActivity);
        // Null is returned when no package comes back or its table is empty, and the adapter draws
        // null as an error card.
        if (reportEntryPackage != null) {
            int entryCount = reportEntryPackage.getEntriesTable().size();
            if (entryCount > 0)
                entry = reportEntryPackage.getNearestReportEntryByTime();
        }

        return entry;
    }

    @Override
    protected void onPostExecute(ReportEntry result) {
        mCallBack.onStationCompleted(result, station_id);
    }
}
