/*
 * Adapter hooks for drag moves and dismissals, given as adapter positions.
 */
package net.sydavik.wavesreport.editfavourites;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPos, int toPos);
    void onItemDismiss(int pos);
}
