/*
 * Row hooks for the start and end of selection; the adapter's holder leaves both empty.
 */
package net.sydavik.wavesreport.editfavourites;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
