package net.sydavik.wavesreport;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import net.sydavik.wavesreport.editfavourites.EditFavouritesFavouritesFragment;
import net.sydavik.wavesreport.editonmap.EditOnMapActivity;
import net.sydavik.wavesreport.favourites.FavouritesFragment;
import net.sydavik.wavesreport.help.HelpFragment;
import net.sydavik.wavesreport.navigationdrawer.NavigationDrawerCallbacks;
import net.sydavik.wavesreport.navigationdrawer.NavigationDrawerFragment;
import net.sydavik.wavesreport.navigationdrawer.NavigationItem;
import net.sydavik.wavesreport.preferences.PreferencesActivity;
import net.sydavik.wavesreport.swelltables.SwellTablesMainFragment;
import net.sydavik.wavesreport.tutorial.TutorialActivity;

/**
 * Hosts the navigation drawer and the single content container. Also holds the display settings
 * that other screens read through the getters below.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks {

    //region Constants
    private final String START_PAGE_TAG = "STARTPAGE";
    //endregion

    //region Variables
    //Global variables responding to preferences
    private timeFormats timeFormat = timeFormats.H12;
    private windUnits windUnit = windUnits.KMH;
    private boolean isGraphVisible = true;
    private boolean isPreviousDaysVisible = false;
    //possible filter modes -> SHOWALL, SHOWDAYLIGHT, SHOWRANGE
    public enum timeFilterModes {SHOWALL, SHOWDAYLIGHT, SHOWRANGE}

    private timeFilterModes timeFilterMode = timeFilterModes.SHOWALL;
    private String timeFilterStart = "", timeFilterEnd = ""; //in H24 format ex: "16:45"
    private int timeInterval;

    /**
     * Interface to hold the menu drawer
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * This is a preloaded view to be shown in the snackbar to inform the user
     */
    private View rootView;
    //endregion

    //region Activity LyfeCycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences and the station list are loaded before the first fragment is opened below,
        // so that page sees the stored formats rather than the field defaults.
        loadPreferences();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated by hand so this same view can later anchor the Snackbar shown when no store app
        // is available.
        rootView = inflater.inflate(R.layout.activity_main, null);
        setContentView(rootView);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_drawer);
        // Set up the drawer.
        mNavigationDrawerFragment.setup(R.id.fragment_drawer,
                findViewById(R.id.drawer_layout));
        // The image cache exists only from here on, so getImage must not be called before
        // onCreate. It is rebuilt empty on every recreation.
        imagesMap = new HashMap<String, Drawable>();
        // On recreation the FragmentManager restores the previous content itself. Opening
        // favourites again would replace the page the user was on.
        if (savedInstanceState == null) {
            //open favourites page if it is the first time
            openFragmentByMenuID(NavigationDrawerFragment.MENU_FAVOURITES);
        }

        // Initialize the system bars for Lollipop and above.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            // setFlags with the flag as its own mask changes only that bit and leaves other window
            // flags alone.
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Checked on every onCreate, including recreation; Helpers decides whether it still
        // applies.
        if (Helpers.shouldShowTutorial(this)) {
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Back returns to drawer item 0 from any other page. Only the start page, recognised by its
     * tag, lets back close the activity.
     */
    @Override
    public void onBackPressed() {
        //go back to main page instead of closing the app
        if (isCurrentStartPage()) {
            super.onBackPressed();
        } else {
            mNavigationDrawerFragment.selectItem(0);
        }
        // Rebuilds the options menu for whichever page is now showing.
        invalidateOptionsMenu();
    }
    //endregion

    //region Custom methods


    public void loadPreferences() {
        // These preferences are stored as strings, so each numeric one is parsed. A non-numeric
        // stored value throws NumberFormatException.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        //get the time format value
        if (Integer.parseInt(sharedPrefs.getString("preference_time_format", "1")) == 0) {
            setTimeFormat(timeFormats.H12);
        } else {
            setTimeFormat(timeFormats.H24);
        }

        //get the wind speed unit
        switch (Integer.parseInt(sharedPrefs.getString("preference_wind_format", "1"))) {
            case 0:
                setWindUnit(windUnits.MS);
                break;
            case 1:
                setWindUnit(windUnits.KMH);
                break;
            case 2:
                setWindUnit(windUnits.KNOTS);
                break;
            default:
                setWindUnit(windUnits.KNOTS);
        }

        //set graph visibility
        setGraphVisible(sharedPrefs.getBoolean("preference_show_graph", true));

        //set if previous days are visible
        setPreviousDaysVisible(sharedPrefs.getBoolean("preference_show_prevdays", false));

        //get the filter mode
        switch (Integer.parseInt(sharedPrefs.getString("preference_show_filter", "0"))) {
            case 0:
                setTimeFilterMode(timeFilterModes.SHOWALL);
                break;
            case 1:
                setTimeFilterMode(timeFilterModes.SHOWDAYLIGHT);
                break;
            case 2:
                setTimeFilterMode(timeFilterModes.SHOWRANGE);
                break;
        }

        //set the filter values
        String start = sharedPrefs.getString("preference_time_filter_start", "7:00");
        String end = sharedPrefs.getString("preference_time_filter_end", "21:00");
        setTimeFilterStart(start);
        setTimeFilterEnd(end);

        //get interval value
        setTimeInterval(Integer.parseInt(sharedPrefs.getString("preference_interval_filter", "1")));

        //load the station list
        LocationsList.readStationNamesFromFile(this);
    }

    /**
     * Checks if the starting page is active
     *
     * @return true if starting page, false othewise
     */
    public boolean isCurrentStartPage() {
        // Only the favourites page is added with this tag. Any other replace removes it, so a null
        // lookup means another page is showing.
        return getSupportFragmentManager().findFragmentByTag(START_PAGE_TAG) != null;
    }

    /**
     * Opens specific fragment based on menu selection
     *
     * @param id
     */
    private void openFragmentByMenuID(int id) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Flushes earlier commits so the new replace and the tag lookup work on the current state.
        fragmentManager.executePendingTransactions();
        // Committed only for favourites, edit favourites and help. For ids that start activities
        // or match no case, the uncommitted transaction has no effect.
        FragmentTransaction fts = fragmentManager.beginTransaction();
        switch (id) {
            case NavigationDrawerFragment.MENU_FAVOURITES:
                //main menu
                fts.replace(R.id.container, new FavouritesFragment(), START_PAGE_TAG);
                fts.commit();
                break;
            case NavigationDrawerFragment.MENU_RATE_APP:
                //rate app
                Intent goToMarket = new Intent();
                goToMarket.setData(Uri.parse("market://details?id=net.sydavik.wavesreport"));
                // If no app handles the market scheme, startActivity throws and the user gets a
                // Snackbar instead of a crash.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Snackbar.make(rootView, R.string.error_noMarket, Snackbar.LENGTH_LONG).show();
                }
                break;
            case NavigationDrawerFragment.MENU_EDIT_FAVOURITES:
                //edit favourites
                fts.replace(R.id.container, new EditFavouritesFavouritesFragment());
                fts.commit();
                break;
            case NavigationDrawerFragment.MENU_EDIT_ON_MAP:
                //edit on map
                openMapActivity();
                break;
            case NavigationDrawerFragment.MENU_SETTINGS:
                //open preferences
                openPreferencesActivity();
                break;
            case NavigationDrawerFragment.MENU_HELP:
                //help
                fts.replace(R.id.container, new HelpFragment());
                fts.commit();
                break;

        }
    }

    /**
     * Opens the Map activity and waits for return value
     */
    public void openMapActivity() {
        Intent intent = new Intent(this, EditOnMapActivity.class);
        // Request code 0 makes onActivityResult refresh the drawer on return.
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the map activity using a specific station id
     *
     * @param id station id to be selected
     */
    public void openMapActivity(String id) {
        Intent intent = new Intent(this, EditOnMapActivity.class);
        // The same KEY_STATION_ID is read back from the result data in onActivityResult.
        intent.putExtra(EditOnMapActivity.KEY_STATION_ID, id);
        startActivityForResult(intent, 0);
    }

    public void openPreferencesActivity() {
        Intent intent = new Intent(this, PreferencesActivity.class);
        // Request code 1 reloads preferences on return whatever the result code.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity.RESULT_CANCELED equals RESULT_UPDATE, so backing out of the map only refreshes
        // the drawer. RESULT_OPENTABLE requires data carrying KEY_STATION_ID.
        switch (requestCode) {
            case 0: //when returning from the edit favourites page
                switch (resultCode) {
                    case EditOnMapActivity.RESULT_UPDATE:
                        //only update navigation drawer
                        updateNavigationDrawer();
                        break;
                    case EditOnMapActivity.RESULT_OPENTABLE:
                        //update navigation drawer and select the portTable that was edited if there is one
                        updateNavigationDrawer();
                        openPortTableByStationID(data.getStringExtra(EditOnMapActivity.KEY_STATION_ID));
                        break;
                }
                break;
            case 1: //when returning from the preferences page
                loadPreferences();
                break;
        }
    }

    /**
     * Open a specific portTable given its station id
     *
     * @param StationID the station id of the portTable
     */
    public void openPortTableByStationID(String StationID) {
        //Check if this station is set as favourite
        if (Helpers.readFavoritesFromFile(this).contains(StationID)) {
            // A favourite is highlighted in the drawer; otherwise every item is deselected so no
            // stale highlight remains.
            getNavigationDrawerFragment().setSelectedPortTableNavigationDrawer(StationID);
        } else {
            //deselect all options in the menu if it is not a favourite
            getNavigationDrawerFragment().deselectItems();
        }
        //Open SwellsTables with data from this station
        Fragment fragment = new SwellTablesMainFragment();
        Bundle args = new Bundle();
        args.putString(SwellTablesMainFragment.STATION_ID_KEY, StationID);
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Not added to the back stack; back navigation is handled in onBackPressed.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }


    /**
     * Callback for when a new item is selected from the drawer. It might be special options or a portTable summary
     *
     * @param position the position it has in the menu
     * @param navItem  the NavigationItem data of the view selected
     */
    @Override
    public void onNavigationDrawerItemSelected(int position, NavigationItem navItem) {
        //check if it is an item or a portTable
        if (navItem.isPortTable()) {
            openPortTableByStationID(navItem.getPortTableID());
        } else {
            // Every non-portTable item, whatever its menu id, goes to openFragmentByMenuID.
            switch (navItem.getMenuID()) {
                default:
                    openFragmentByMenuID(navItem.getMenuID());
                    break;
            }
        }
    }

    /**
     * Tell NavigationDrawer to update its favourite list from storage
     */
    public void updateNavigationDrawer() {
        mNavigationDrawerFragment.updateMenu();
    }

    /**
     * Tell NavigationDrawer which portTable is selected
     *
     * @param station id of the station to be selected
     */
    public void setSelectedPortTableNavigationDrawer(String station) {
        mNavigationDrawerFragment.setSelectedPortTableNavigationDrawer(station);
    }
    //endregion

    //region Getters / Setters
    public NavigationDrawerFragment getNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }

    public timeFormats getTimeFormat() {
        return this.timeFormat;
    }

    public void setTimeFormat(timeFormats val) {
        this.timeFormat = val;
    }

    public windUnits getWindUnit() {
        return this.windUnit;
    }

    public void setWindUnit(windUnits val) {
        this.windUnit = val;
    }

    public boolean isGraphVisible() {
        return isGraphVisible;
    }

    public void setGraphVisible(boolean isVisible) {
        this.isGraphVisible = isVisible;
    }

    public boolean isPreviousDaysVisible() {
        return isPreviousDaysVisible;
    }

    public void setPreviousDaysVisible(boolean isVisible) {
        this.isPreviousDaysVisible = isVisible;
    }

    public timeFilterModes getTimeFilterMode() {
        return this.timeFilterMode;
    }

    public void setTimeFilterMode(timeFilterModes val) {
        this.timeFilterMode = val;
    }

    public String getTimeFilterStart() {
        return this.timeFilterStart;
    }

    public void setTimeFilterStart(String val) {
        this.timeFilterStart = val;
    }

    public String getTimeFilterEnd() {
        return this.timeFilterEnd;
    }

    public void setTimeFilterEnd(String val) {
        this.timeFilterEnd = val;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int val) {
        this.timeInterval = val;
    }
    //endregion


    //region ImageLoader
    HashMap<String, Drawable> imagesMap;

    /**
     * Never returns null: resources are looked up by name in the drawable type and cached. A name
     * with no resource (identifier 0) gets a red placeholder. Misses are not cached, so they
     * repeat the lookup.
     */
    public Drawable getImage(String name) {
        Drawable drawable = null;
        //check if this bitmap was already previously loaded
        if (imagesMap.containsKey(name)) {
            drawable = imagesMap.get(name);
        } else {
            //try and decode the resource
            int drawableResourceId = getResources().getIdentifier("drawable/" + name, null, getPackageName());
            if (drawableResourceId > 0) {
                drawable = ResourcesCompat.getDrawable(getResources(), drawableResourceId, null);
                imagesMap.put(name, drawable);
            }
        }
        //if we failed return the error image
        if (drawable == null) {
            drawable = new ColorDrawable(Color.RED);
        }

        return drawable;
    }
    //endregion



    //region Enums
    public enum timeFormats {H12, H24}

    public enum windUnits {KNOTS, KMH, MS}
    //endregion
}
