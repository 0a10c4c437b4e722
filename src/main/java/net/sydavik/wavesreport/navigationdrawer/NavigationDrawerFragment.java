package net.sydavik.wavesreport.navigationdrawer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.LocationsList;
import net.sydavik.wavesreport.R;

/**
 * Drawer list: the favourites page first, then one row per favourite station, then the other menu
 * options. The host activity must implement NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    //region Constants
    // Menu ids understood by MainActivity.openFragmentByMenuID
    public static final int MENU_FAVOURITES = 0;
    public static final int MENU_RATE_APP = 3;
    public static final int MENU_EDIT_FAVOURITES = 4;
    public static final int MENU_EDIT_ON_MAP = 5;
    public static final int MENU_SETTINGS = 6;
    public static final int MENU_HELP = 7;

    private static final String STATE_SELECTED_MENU_ID = "selected_menu_id";
    private static final String STATE_SELECTED_STATION_ID = "selected_station_id";
    private static final int SELECTED_BACKGROUND = 0x331976D2;
    private static final int SELECTED_TEXT = 0xFF1976D2;
    private static final int NORMAL_TEXT = 0xDE000000;
    //endregion

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerAdapter mAdapter;
    private final ArrayList<NavigationItem> mItems = new ArrayList<>();
    // Highlighted item, null when none is. Kept by identity so it survives a rebuilt list.
    private NavigationItem mSelectedItem = new NavigationItem(null, MENU_FAVOURITES);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity restores the page it showed, so the mark must follow it.
        if (savedInstanceState != null) {
            String station = savedInstanceState.getString(STATE_SELECTED_STATION_ID);
            int menuID = savedInstanceState.getInt(STATE_SELECTED_MENU_ID, -1);
            if (station != null) {
                mSelectedItem = new NavigationItem(null, station);
            } else {
                mSelectedItem = menuID >= 0 ? new NavigationItem(null, menuID) : null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ListView listView = rootView.findViewById(R.id.drawer_list);
        mAdapter = new DrawerAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        updateMenu();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSelectedItem != null) {
            outState.putString(STATE_SELECTED_STATION_ID, mSelectedItem.getPortTableID());
            outState.putInt(STATE_SELECTED_MENU_ID, mSelectedItem.getMenuID());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Must be called by the activity once the drawer fragment is in its layout.
     *
     * @param fragmentId   id of this fragment's view inside the DrawerLayout
     * @param drawerLayout the DrawerLayout holding it
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Puts the drawer toggle on a page's toolbar. Each page has its own toolbar, so the previous
     * toggle is dropped.
     */
    public void attachToolBar(Toolbar toolbar) {
        if (mDrawerLayout == null) {
            return;
        }
        if (mDrawerToggle != null) {
            mDrawerLayout.removeDrawerListener(mDrawerToggle);
        }
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * Marks the item, closes the drawer and tells the activity. Options that open another
     * activity or the store leave the mark on the page still shown.
     */
    public void selectItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        NavigationItem item = mItems.get(position);
        if (item.isPortTable() || item.getMenuID() == MENU_FAVOURITES
                || item.getMenuID() == MENU_EDIT_FAVOURITES || item.getMenuID() == MENU_HELP) {
            markItem(item);
        }
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position, item);
        }
    }

    /**
     * Rebuilds the list from the stored favourites, keeping the mark on the same item.
     */
    public void updateMenu() {
        mItems.clear();
        mItems.add(new NavigationItem(getString(R.string.title_favourites), MENU_FAVOURITES));
        for (String id : Helpers.readFavoritesFromFile(getActivity())) {
            mItems.add(new NavigationItem(LocationsList.id2Name(id), id));
        }
        mItems.add(new NavigationItem(getString(R.string.menu_edit_favorites), MENU_EDIT_FAVOURITES));
        mItems.add(new NavigationItem(getString(R.string.drawer_edit_on_map), MENU_EDIT_ON_MAP));
        mItems.add(new NavigationItem(getString(R.string.drawer_settings), MENU_SETTINGS));
        mItems.add(new NavigationItem(getString(R.string.title_help), MENU_HELP));
        mItems.add(new NavigationItem(getString(R.string.drawer_rate_app), MENU_RATE_APP));
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks a station without calling back. Nothing is marked if it is not in the list.
     */
    public void setSelectedPortTableNavigationDrawer(String stationId) {
        markItem(stationId == null ? null : new NavigationItem(null, stationId));
    }

    public void deselectItems() {
        markItem(null);
    }

    private void markItem(NavigationItem item) {
        mSelectedItem = item;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class DrawerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public NavigationItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.drawer_row, parent, false);
            }
            NavigationItem item = mItems.get(position);
            boolean selected = item.isSameAs(mSelectedItem);
            row.setText(item.getText());
            row.setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
            row.setTextColor(selected ? SELECTED_TEXT : NORMAL_TEXT);
            return row;
        }
    }
}
