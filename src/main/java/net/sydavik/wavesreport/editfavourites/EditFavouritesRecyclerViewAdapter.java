/*
 * Holds favourite location names and binds each one to a swipeable row with a drag handle, a
 * delete button and a show-on-map button. remove and insert update the list, notify RecyclerView
 * and then the registered callback, which the fragment uses to save. onItemMove swaps entries and
 * saves through Helpers directly, then refreshes the drawer. clearAll, addItems and onItemDismiss
 * change the data without the callback, so loading the list does not trigger a save. getDataSet
 * returns the live list.
 */
package net.sydavik.wavesreport.editfavourites;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;

import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.LocationsList;
import net.sydavik.wavesreport.MainActivity;
import net.sydavik.wavesreport.R;

public class EditFavouritesRecyclerViewAdapter extends    
	RecyclerView.Adapter<EditFavouritesRecyclerViewAdapter.EditFavouritesViewHolder>
	implements ItemTouchHelperAdapter {

	private EditFavouritesRecyclerViewCallbacks mCallback;
	/**
	 * The order of this list is the order saved to the favourites file.
	 */
	private ArrayList<String> mData = new ArrayList<String>();
	private OnStartDragListener mDragStartListener;
	MainActivity mainActivity;

	public static class EditFavouritesViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{

		@Override
		public void onItemSelected() {
		}

		@Override
		public void onItemClear() {
		}

		TextView textViewSample;
		ImageView handleView = null;
		View item_view;
		View item_content;
		Button deleteButton;
		Button showOnMapButton;
		SwipeLayout swipeLayout;
		int backgroundColor;
		
		public EditFavouritesViewHolder(View v, boolean isItem) {
			super(v);
			// With isItem false every view field stays null; this adapter always passes true.
			if (isItem){
				textViewSample = v.findViewById(R.id.textview);
				item_view = v.findViewById(R.id.itemview);
				item_content = v.findViewById(R.id.item_content);
				handleView = v.findViewById(R.id.handle);
				this.deleteButton = v.findViewById(R.id.delete);
				this.showOnMapButton = v.findViewById(R.id.show_on_map); 
				this.swipeLayout = v.findViewById(R.id.recyclerview_swipe);
				Drawable drawable = v.getBackground();
				// Falls back to white when the row background is not a plain colour.
				if (drawable instanceof ColorDrawable) {
					this.backgroundColor = ((ColorDrawable)drawable).getColor();
				} else {
					this.backgroundColor = Color.WHITE;//Set default background color here
				}				
			}
		}	
	}
	
	public EditFavouritesRecyclerViewAdapter(MainActivity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	public void remove(int position){
		// The element is read before removal so the callback can offer to reinsert it.
		String element = mData.get(position);
		mData.remove(position);
		notifyItemRemoved(position);
		if (mCallback != null)
			mCallback.onItemRemoved(position, element);
	}
	
	public void clearAll(){
		// The old size is kept because notifyItemRangeRemoved needs the count from before clear.
		int size = mData.size();
		mData.clear();
		notifyItemRangeRemoved(0, size);		
	}

	@Override
	public EditFavouritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		
		View v = inflater.inflate(R.layout.editfav_row, parent, false);
		
		final EditFavouritesViewHolder viewHolder = new EditFavouritesViewHolder(v,true);

		viewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
	            // A drag starts as soon as the handle is pressed, without a long press; returning
	            // false lets the touch continue to other handlers. mDragStartListener must be set
	            // before any touch.
	            if (MotionEventCompat.getActionMasked(event) ==
	                    MotionEvent.ACTION_DOWN) {
	                mDragStartListener.onStartDrag(viewHolder);
	            }
	            return false;
			}
		});
		
		SwipeLayout swipeLayout = viewHolder.swipeLayout;
		
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // The right drag edge reveals swipe_right_layout beneath the row content when the row
        // opens.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.swipe_right_layout));
        
        viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// Tapping the content toggles the swipe layout, so the buttons can be reached
				// without swiping.
				if (viewHolder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
					viewHolder.swipeLayout.open();
				} else {
					viewHolder.swipeLayout.close();
				}
			}
		});

		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is read at click time, so it reflects moves made since the row was
				// bound. A row already being removed has no position.
				if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
					remove(viewHolder.getAdapterPosition());	
			}
		});
		
		viewHolder.showOnMapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String stationName;
				// The position is read at click time; NO_POSITION means the row is no longer in
				// the adapter.
				int position = viewHolder.getAdapterPosition();
				if (position == RecyclerView.NO_POSITION)
					return;
				stationName = mData.get(position);
				mCallback.onItemShowMapPressed(stationName);
			}
		});
		
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(EditFavouritesViewHolder viewHolder, int position) {
		// Replace the contents of a viewHolder (invoked by the layout manager)
		
		if (position < getItemCount()){
			String item = mData.get(position);
			viewHolder.textViewSample.setText(item);
		}
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	
	public void addItems(ArrayList<String> items){
		mData.addAll(items);
		// Refreshes every row, since items are appended in bulk.
		notifyDataSetChanged();
	}
	public void insert(String element, int pos){
		mData.add(pos,element);	
		notifyItemInserted(pos);
		if (mCallback != null)
			mCallback.onItemInserted(pos, element);
	}
	public ArrayList<String> getDataSet(){
		return mData;
	}
	public void setOnDragStartListener(OnStartDragListener moveListener){
		mDragStartListener=moveListener;
	}
	
	public void setCallback(EditFavouritesRecyclerViewCallbacks callback){
		mCallback = callback;
	}
	
	@Override
	public boolean onItemMove(int fromPos, int toPos) {
        // Swaps the two entries, e.g. [A, B, C] moved 0 to 1 gives [B, A, C]; the order is saved
        // on each move, so storage follows the drag step by step.
        Collections.swap(mData, fromPos, toPos);
		Helpers.saveLocationsEntriesToFile(LocationsList.name2Id(mData), mainActivity);
		mainActivity.updateNavigationDrawer();
        notifyItemMoved(fromPos, toPos);
        return true;
	}

	@Override
	public void onItemDismiss(int pos) {
        // Removes without calling the callback, so nothing is saved or offered for undo here.
        mData.remove(pos);
		notifyItemRemoved(pos);
	}
}
