/*
 * Lets the adapter pass a tapped, loaded card's station ID onward.
 */
package net.sydavik.wavesreport.favourites;

interface OnFavouriteItemClickedCallback {
    void onListItemClicked(String station_id);
}
