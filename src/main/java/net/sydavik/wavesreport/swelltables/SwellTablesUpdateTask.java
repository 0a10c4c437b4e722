/*
 * Loads a station's report entry package off the main thread through
 * Helpers.getStationReportEntryPackage. It hands the result, which may be null, to the callback in
 * onPostExecute on the main thread. The cache filename is computed once, at construction.
 */
package net.sydavik.wavesreport.swelltables;

import android.os.AsyncTask;

import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.MainActivity;
import net.sydavik.wavesreport.ReportEntryPackage;

public class SwellTablesUpdateTask extends AsyncTask<String, Integer, ReportEntryPackage> {

	String stationId;
	String filename = "";
	SwellTablesUpdateTaskCallbacks mCallback;
	MainActivity mActivity;

	public SwellTablesUpdateTask(String stationID, MainActivity activity, SwellTablesUpdateTaskCallbacks callback) {
		super();
		stationId = stationID;
		filename = Helpers.getCacheFilename(stationId);
		mCallback = callback;
		mActivity = activity;
	}

	@Override
	protected ReportEntryPackage doInBackground(String... unused) {
		// Runs on a background thread; the string parameters are ignored.
		return Helpers.getStationReportEntryPackage(stationId, mActivity);
	}

	@Override
	protected void onPostExecute(ReportEntryPackage entries) {
		mCallback.onUpdateTaskCompleted(entries);
	}

}
