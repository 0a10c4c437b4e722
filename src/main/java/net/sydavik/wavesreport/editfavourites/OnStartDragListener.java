/*
 * Asks the owner to begin dragging the given row holder.
 */
package net.sydavik.wavesreport.editfavourites;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
