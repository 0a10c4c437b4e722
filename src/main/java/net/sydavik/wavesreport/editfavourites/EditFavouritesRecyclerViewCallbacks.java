/*
 * Adapter reports removals, insertions and show-on-map taps to its owner, which saves or opens the
 * map.
 */
package net.sydavik.wavesreport.editfavourites;

public interface EditFavouritesRecyclerViewCallbacks {
	public void onItemRemoved(int position, String element);
	public void onItemInserted(int position, String element);
	public void onItemShowMapPressed(String stationName);
}
