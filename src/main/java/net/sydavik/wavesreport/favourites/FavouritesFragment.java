/*
 * Shows the user's favourite stations as cards and fills each card from its own background task.
 * Each onResume reads the favourite IDs from file, clears the adapter, inserts a loading
 * placeholder per ID and starts a FavouritesUpdateTask for it. Each task's onStationCompleted
 * callback hands its result to the adapter, which matches it by station ID. Pull-to-refresh
 * repeats the same reload and is enabled only while the app bar is fully expanded. onDetach
 * cancels every task started, and tapping a loaded card opens that station's table in the
 * activity.
 */
package net.sydavik.wavesreport.favourites;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import net.sydavik.wavesreport.FragmentBase;
import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.R;
import net.sydavik.wavesreport.ReportEntry;

public class FavouritesFragment extends FragmentBase implements FavouritesTaskCallbacks, OnFavouriteItemClickedCallback, AppBarLayout.OnOffsetChangedListener {
    private FavouritesRecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppBarLayout appBarLayout;

    /**
     * Created lazily by updateData and only ever appended to; onDetach walks the whole list to
     * cancel tasks.
     */
    ArrayList<FavouritesUpdateTask> mUpdateTasks;
    /**
     * Set by updateData and read by showHideEmptyMessage, so updateData must run first or the size
     * check meets null.
     */
    private ArrayList<String>favouritedIDs;
    public FavouritesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_favourites));

        // Created once in onCreate rather than onCreateView, so the same adapter is reattached
        // whenever the view is rebuilt.
        mAdapter = new FavouritesRecyclerViewAdapter(mActivity);
        mAdapter.setOnFavouriteItemClickedCallback(this);
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.favourites_list_fragment, container, false);

        appBarLayout = rootView.findViewById(R.id.appBarLayout);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.my_primary_color,R.color.myAccentColor);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
                // The spinner is hidden after a fixed 500 ms whether or not the station tasks have
                // finished; each card shows its own loading state instead.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 500L);
            }
        });

        RecyclerView mRecyclerView = rootView.findViewById(R.id.recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);


        mRecyclerView.setItemAnimator(new SlideInUpAnimator());
        mRecyclerView.getItemAnimator().setAddDuration(200);
        mRecyclerView.getItemAnimator().setRemoveDuration(200);

        return rootView;
    }

    private void updateData()
    {
        // Clearing first keeps a repeated refresh from appending a second set of cards for the
        // same stations.
        mAdapter.clearItems();

        favouritedIDs = Helpers.readFavoritesFromFile(getActivity());
        // Tasks from earlier calls stay in this list, so onDetach cancels every batch.
        if (mUpdateTasks == null)
            mUpdateTasks = new ArrayList<FavouritesUpdateTask>();
        for (String station_id: favouritedIDs){
            FavouritesUpdateTask updateTask = new FavouritesUpdateTask(mActivity,this);
            mUpdateTasks.add(updateTask);

            // The placeholder goes in before the task starts, so the task's result has an item
            // with this station ID to update.
            mAdapter.insertItem(new FavouritesRecyclerViewAdapter.FavouriteListItem(station_id));
            updateTask.execute(station_id);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();

        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so cancelled tasks send
        // no result to the adapter.
        if (mUpdateTasks!=null)  {
            for (FavouritesUpdateTask updateTask : mUpdateTasks) {
                if (updateTask != null)
                    updateTask.cancel(true);
            }
        }
    }

    @Override
    public void onStationCompleted(ReportEntry entry, String station_id) {
        mAdapter.UpdateEntry(station_id, entry);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the app bar is fully expanded; at any other offset the pull gesture
        // does not start a refresh.
        if (verticalOffset == 0)
            mSwipeRefreshLayout.setEnabled(true);
        else
            mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onListItemClicked(String stationid) {
        mActivity.openPortTableByStationID(stationid);
        mActivity.setSelectedPortTableNavigationDrawer(stationid);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Added here and removed in onPause, so the listener is registered only while the fragment
        // is resumed.
        appBarLayout.addOnOffsetChangedListener(this);

        updateData();

        // Runs only on resume, so the empty message reflects the IDs read here; a swipe refresh
        // does not re-evaluate it.
        showHideEmptyMessage();
    }

    @Override
    public void onPause() {
        super.onPause();

        appBarLayout.removeOnOffsetChangedListener(this);
    }

    public void showHideEmptyMessage() {
        if (favouritedIDs.size() > 0)
            rootView.findViewById(R.id.no_content_layout).setVisibility(View.GONE);
        else {
            // With no favourites the empty layout is shown, and its button opens the map activity.
            rootView.findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.add_favourites_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.openMapActivity();
                }
            });
        }
    }
}
