/*
 * Receives one station's fetched report entry, or null, when its task completes.
 */
package net.sydavik.wavesreport.favourites;

import net.sydavik.wavesreport.ReportEntry;

public interface FavouritesTaskCallbacks {
    void onStationCompleted(ReportEntry entry, String station_id);
}
