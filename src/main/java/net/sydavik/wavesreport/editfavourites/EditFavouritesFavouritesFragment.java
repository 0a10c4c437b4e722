/*
 * Shows the user's favourite locations as a reorderable list and keeps the stored favourites
 * matched to it. On each resume, stored ids are converted to names for display. Names are turned
 * back into ids and saved whenever the adapter reports a removal or an insertion, after which the
 * navigation drawer is refreshed. Dragging starts from a row handle through ItemTouchHelper, and
 * swiping is disabled. A removal shows an undo snackbar that reinserts the name, which saves
 * again.
 */
package net.sydavik.wavesreport.editfavourites;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import net.sydavik.wavesreport.FragmentBase;
import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.LocationsList;
import net.sydavik.wavesreport.MainActivity;
import net.sydavik.wavesreport.R;
import net.sydavik.wavesreport.editonmap.EditOnMapActivity;

public class EditFavouritesFavouritesFragment extends FragmentBase implements
		EditFavouritesRecyclerViewCallbacks {

	EditFavouritesRecyclerViewAdapter mAdapter = null;
	RecyclerView mRecyclerView;
	private ItemTouchHelper mItemTouchHelper;
	FloatingActionButton mFab;
	
	public EditFavouritesFavouritesFragment(){
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate rather than onCreateView; the cast requires the host activity to be
		// MainActivity.
		mAdapter = new EditFavouritesRecyclerViewAdapter((MainActivity)getActivity());
		mAdapter.setCallback(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.favourites_edit_fragment_layout,container, false);
		mFab = rootView.findViewById(R.id.fab);
		mFab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.openMapActivity();	
			}
		});
		mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(mAdapter);
        
        // Swipe-to-dismiss is switched off, so rows are removed only with their delete button,
        // which goes through the callback and saves.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter) {
        	@Override
        	public boolean isItemViewSwipeEnabled() {
        		return false;
        	}        	
        }; 
        		
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        
        // The adapter calls this when a row handle is touched, handing the row to ItemTouchHelper
        // to drag.
        mAdapter.setOnDragStartListener(new OnStartDragListener() {
			
			@Override
			public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
				mItemTouchHelper.startDrag(viewHolder);
			}
		});
		
        
		setTitle(getString(R.string.menu_edit_favorites));
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Clears and reloads from storage on every resume, replacing the list rather than
		// appending to it.
		ArrayList<String> locationsIds = Helpers.readFavoritesFromFile(mActivity);
		ArrayList<String> data = LocationsList.id2Name(locationsIds);
		
		mAdapter.clearAll();
		mAdapter.addItems(data);
		showHideEmptyMessage();
	}
	
	public void showHideEmptyMessage(){
		// The no-content layout is shown only when the adapter has no rows.
		if(mAdapter.getItemCount() > 0)
			rootView.findViewById(R.id.no_content_layout).setVisibility(View.GONE);
		else
			rootView.findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
	}
	
	private void openMapActivity(String stationId) {
		Intent intent = new Intent(mActivity, EditOnMapActivity.class);
		intent.putExtra(EditOnMapActivity.KEY_STATION_ID, stationId);
		// Started from the activity so its result reaches MainActivity, which opens the table.
		mActivity.startActivityForResult(intent,0);
	}
	@Override
	public void onItemRemoved(int pos, final String element) {
		// The removal is saved before the snackbar appears; undo inserts the name again, and
		// onItemInserted saves the restored list.
		saveCurrentDataSet();
		int color = ContextCompat.getColor(mActivity, R.color.ok_color);
		Snackbar.make(rootView, R.string.itemRemoved, Snackbar.LENGTH_LONG)
		.setActionTextColor(color)
		.setAction(R.string.undo, 
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Reinserts at the position the item had when it was removed.
						mAdapter.insert(element, pos);
					}
				})
	     .show();
		showHideEmptyMessage();
	}
	
	@Override
	public void onItemInserted(int position, String element) {
		saveCurrentDataSet();
		showHideEmptyMessage();
	}

	@Override
	public void onItemShowMapPressed(String stationName) {
		// Rows hold display names, so the name is converted back to an id for the map screen.
		String id = LocationsList.name2Id(stationName);
		openMapActivity(id);		
	}
	
	private void saveCurrentDataSet(){
		ArrayList<String> data = mAdapter.getDataSet();
		// Names are converted to ids before saving, so the file keeps the adapter's current order.
		if (data != null){
			Helpers.saveLocationsEntriesToFile(LocationsList.name2Id(data), mActivity);
			mActivity.updateNavigationDrawer();
		}
	}
}
