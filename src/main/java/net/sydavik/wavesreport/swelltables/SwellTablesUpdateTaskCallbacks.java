/*
 * Receives a finished download's package, which may be null, on completion.
 */
package net.sydavik.wavesreport.swelltables;

import net.sydavik.wavesreport.ReportEntryPackage;

public interface SwellTablesUpdateTaskCallbacks {
	public void onUpdateTaskCompleted(ReportEntryPackage entries);
}
