package net.sydavik.wavesreport.editonmap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collection;

import net.sydavik.wavesreport.Helpers;
import net.sydavik.wavesreport.LocationsList;
import net.sydavik.wavesreport.R;

/**
 * This fragment shows the map and aloww you to select or mark favorites, to edit
 * the list of the locations on the table.
 *
 * If the fragment recives a parameter with a station ID it moves the camera to that
 * location.
 */
public class EditOnMapFragmentNew extends Fragment implements
        ClusterManager.OnClusterItemClickListener<LocationsList.PortEntry>,
        ClusterManager.OnClusterItemInfoWindowClickListener<LocationsList.PortEntry>,
        GoogleMap.OnMapClickListener, OnMapReadyCallback {

    /**
     * Set in onCreate by a cast, so this fragment must be hosted by EditOnMapActivity or onCreate
     * throws ClassCastException.
     */
    EditOnMapActivity mActivity;

    boolean bPermissionGranted;

    GoogleMap mGoogleMap;
    MapView mapView;
    BitmapDescriptor blueIcon;
    BitmapDescriptor redIcon;

    SlidingUpPanelLayout slidingPanel;

    ClusterManager<LocationsList.PortEntry> mClusterManager;

    ArrayList<String> favouritesCache;

    /**
     * Identifies the location permission answer in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public static final String ARG_STATION_ID = "STATION_ID";

    private static final String BUNDLE_KEY_MAP_STATE = "mapViewSaveState";

    /**
     * Allows you to call `newInstance`, on a new fragment instance.
     * This instance of the fragment is initialized passing the station ID.
     * @param stationId Station ID of the selected station to center the map at.
     * @return The new fragment instance.
     */
    public static EditOnMapFragmentNew newInstance(String stationId) {
        EditOnMapFragmentNew fragment = new EditOnMapFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_STATION_ID, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    public EditOnMapFragmentNew()
    {}

    /**
     * An empty value means no station was requested; onMapReady then centres on the user or a
     * default point.
     */
    String selectedStationID = "";
    /**
     * Fraction of the panel height the sliding panel stops at, kept within 0 to 1 by
     * calculateAnchorPoint.
     */
    float anchor = 1f;

    /**
     * Reads the fragment arguments and checks the location permission.
     * @param savedInstanceState Saved instance state of the fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        Bundle args = getArguments();
        if (args!=null) {
            // The "" default keeps the no-station meaning when the key is absent.
            selectedStationID = args.getString(ARG_STATION_ID, "");
        }

        mActivity = (EditOnMapActivity) getActivity();
        // Has the side effect of requesting the permission when it is missing; a later grant
        // arrives through onRequestPermissionsResult.
        bPermissionGranted = checkLocationPermission();

        // Initialises the Maps SDK so factory classes such as BitmapDescriptorFactory can be used.
        MapsInitializer.initialize(getActivity());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The MapView state is kept in its own nested bundle and read back under the same key in
        // onCreateView.
        Bundle mapViewSaveState = new Bundle();
        mapView.onSaveInstanceState(mapViewSaveState);
        outState.putBundle(BUNDLE_KEY_MAP_STATE, mapViewSaveState);
        super.onSaveInstanceState(outState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editonmap_mapfragment, container, false);

        slidingPanel = view.findViewById(R.id.sliding_layout);
        slidingPanel.setShadowHeight(0);
        // Posted so the panel is hidden and overlaid after the first layout pass; overlaid makes
        // the panel draw over the map instead of shrinking it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                slidingPanel.setOverlayed(true);
            }
        });

        mapView = view.findViewById(R.id.map);
        // Null on first creation, when there is no saved state.
        Bundle mapViewSaveState = (savedInstanceState != null) ? savedInstanceState.getBundle(BUNDLE_KEY_MAP_STATE) : null;
        mapView.onCreate(mapViewSaveState);
        // onMapReady runs later; until then mGoogleMap and mClusterManager are null.
        mapView.getMapAsync(this);

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();

        calculateAnchorPoint();

        // Favourites may have been changed by other screens while this one was paused.
        favouritesCache = Helpers.readFavoritesFromFile(getActivity()); // Refreshing cache.
    }


    /**
     * Configures the map once it is ready: location, UI settings, initial camera
     * position, marker icons and clustering of the stations.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setOnMapClickListener(this);

        if(bPermissionGranted)
            enableLocation();

        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setZoomControlsEnabled(true);

        // The ID must be a key of LocationsList.static_locations, since its position is read
        // without a null check.
        if(selectedStationID.length()>0) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LocationsList.static_locations.get(selectedStationID).getPosition(), 12));
        } else {
            // If no station was provided as an argument, try to pick the user location and Zoom in on the map there.
            LatLng myLocation = getMyLocation();

            // Zoom 5 shows a wide area around the fallback point; 8 is used when the device
            // location is known.
            int defZoom = 5;
            if (myLocation == null) {
                // On the absence of location on the map, we focus on Spain centre as default.
                myLocation = new LatLng(40.4797326, -3.5898299);
            } else {
                defZoom = 8;
            }

            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, defZoom));
        }

        // Blue marks a favourite station and red any other, as the renderer and
        // addOrRemoveFavourite apply them.
        blueIcon = BitmapDescriptorFactory.fromResource(R.drawable.blue_map_marker);
        redIcon = BitmapDescriptorFactory.fromResource(R.drawable.red_map_marker);

        // Must run before addItems, which needs mClusterManager, and after the icons are created,
        // because the renderer reads them.
        setUpClusterer();

        mClusterManager.addItems(LocationsList.static_locations.values());
    }


    /**
     * Function that checks if Location permission has been granted.
     * @return True if the permission is granted.
     */
    public boolean checkLocationPermission() {
        // Both branches request the permission, and false is returned at once without waiting for
        // the user's answer.
        if(PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            // Location permission has not been granted.
            // If user has previously denied this permission,
            // - then display a message to explain the permission requirement.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // This is the opportunity to show required extra UI to explain permission needs.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                // Requesting for permission and user will be prompted
                // for allowing this permission.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Needs mGoogleMap to be set. The manager is assigned before the renderer is built because the
     * renderer's constructor reads mClusterManager.
     */
    private void setUpClusterer() {
        // Initialize the manager with the context and the map.
        mClusterManager = new ClusterManager<>(getActivity(), mGoogleMap);

        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);

        mClusterManager.setRenderer(new PortEntryRenderer());

        // Point the map's listeners at the listeners implemented by the cluster manager.
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
        mGoogleMap.setOnCameraIdleListener(mClusterManager);
    }


    /**
     * This function is called after call to ActivityCompat.requestPermissions
     * and contains the permissions we have granted or not and allows to hook our
     * desired actions, i.e. enabling the location service, etc..
     * @param requestCode Request code passed to requestPermissions.
     * @param permissions Permission asked for.
     * @param grantResults Result of the permission the user performed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted.
                    bPermissionGranted = true;
                    enableLocation();
                }
            }
    }


    /**
     * Needs mGoogleMap to be set, i.e. onMapReady has run. The recheck matters because
     * setMyLocationEnabled throws SecurityException without the permission.
     */
    public void enableLocation() {
        if(PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED)
            mGoogleMap.setMyLocationEnabled(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        calculateAnchorPoint();
    }


    /**
     * Example: an info block 195 px high in an 800 px panel gives (195 + 5) / 800 = 0.25. A panel
     * not yet laid out has height 0, which gives Infinity, and that is clamped to 1.
     */
    private void calculateAnchorPoint() {
        // Waiting for layout to finish, because we need to get panel height to calculate anchor point.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // We perform floating height calculation.
                int panel_height = slidingPanel.findViewById(R.id.sliding_panel).getHeight();
                int img_height   = slidingPanel.findViewById(R.id.locinfo_linarlayout).getHeight();

                anchor = (img_height+5) / (float)panel_height;
                if(anchor>1f) {
                    anchor = 1f;
                }

                slidingPanel.setAnchorPoint(anchor);
                // With a panel height of 0, the collapsed panel is fully hidden.
                slidingPanel.setPanelHeight(0);
            }
        });
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    /**
     * Returning false lets the map's default marker click handling run, which shows the info
     * window.
     */
    public boolean onClusterItemClick(LocationsList.PortEntry item) {
        openTableInfoLayout(item);
        return false;
    }



    public void onClusterItemInfoWindowClick(LocationsList.PortEntry item) {
        openTableInfoLayout(item);
    }


    /**
     * Matches by title, which holds the station's display name, not its ID. Only markers drawn
     * singly are found; a station inside a cluster gets its icon from isStationFavourited when it
     * is later drawn alone.
     */
    private void updateMarkerIcon(String stationName, BitmapDescriptor image)
    {
        Collection<Marker> markers = mClusterManager.getMarkerCollection().getMarkers();
        for (Marker m : markers)
        {
            if (stationName.equals(m.getTitle()))
            {
                m.setIcon(image);
                break;
            }
        }
    }


    /**
     * Hiding and re-showing the info window makes it display the new title.
     */
    private void updateMarkerTitle(String OldName, String NewName)
    {
        Collection<Marker> markers = mClusterManager.getMarkerCollection().getMarkers();
        for (Marker m : markers)
        {
            if(OldName.equals(m.getTitle()))
            {
                m.hideInfoWindow();
                m.setTitle(NewName);
                m.showInfoWindow();
                break;
            }
        }
    }


    private void addOrRemoveFavourite(LocationsList.PortEntry item)
    {
        // Update the cache in case that other classes has made changes to it.
        favouritesCache = Helpers.readFavoritesFromFile(mActivity);

        String selectedStation = item.getId();
        // Favourites are stored by station ID, while markers are found by display name.
        if(!favouritesCache.contains(selectedStation)) {
            favouritesCache.add(selectedStation);
            updateMarkerIcon(LocationsList.id2Name(item.getId()), blueIcon);
        } else {
            favouritesCache.remove(selectedStation);
            updateMarkerIcon(LocationsList.id2Name(item.getId()), redIcon);
        }

        // The whole list is written back, replacing the stored favourites.
        Helpers.saveLocationsEntriesToFile(favouritesCache, mActivity);
    }


    private void changeFavouritesButtonState(String stationId, Button button)
    {
        if(favouritesCache.contains(stationId)) {
            button.setText(getString(R.string.button_SelectLocation_removeLocation));
            button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.not_favourite_color));
        } else{
            button.setText(getString(R.string.button_SelectLocation_addLocation));
            button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.favourite_color));
        }
    }


    /**
     * This funtion sets a listeners on the favourite button, that acts differently depending on the type.
     * If the station passed as a parameter is not favourited in the phone, a click on the button
     * will add it to favourites list.
     * If the station was already added to favourites list, a click on the button will remove it.
     * @param item Station shown in the slide panel.
     */
    private void setupSlidePanelFavouritesButton(LocationsList.PortEntry item)
    {
        // The click listener is replaced on each open, so it always acts on the station shown
        // last.
        Button button = slidingPanel.findViewById(R.id.button1);

        changeFavouritesButtonState(item.getId(), button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache must be updated first, because the button state is read from it.
                addOrRemoveFavourite(item);
                changeFavouritesButtonState(item.getId(), button);
            }
        });
    }


    private void openTableInfoLayout(LocationsList.PortEntry item)
    {
        // slidingPanel is null until onCreateView has run.
        if (slidingPanel != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

            final TextView text = slidingPanel.findViewById(R.id.locinfo);
            text.setText(LocationsList.id2Name(item.getId()));

            setupSlidePanelFavouritesButton(item);

            Button button3 = slidingPanel.findViewById(R.id.button3);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.openPortTable(item.getId());
                }
            });

            ImageButton editbutton = slidingPanel.findViewById(R.id.button2);
            editbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ChangeNameDialog changeNameDialog = new ChangeNameDialog();
                    changeNameDialog.setCurrentName(LocationsList.id2Name(item.getId()));
                    changeNameDialog.setCallback(new ChangeNameCallbacks() {
                        @Override
                        public void onNameChanged(String newName) {
                            // Read before saving, because id2Name returns the new name afterwards,
                            // and the old title is needed to find the marker.
                            String OldName = LocationsList.id2Name(item.getId());
                            String StationName;

                            // An empty name removes the custom name, and the title falls back to
                            // whatever id2Name gives once it is removed.
                            if (newName.length() > 0) {
                                LocationsList.saveStationName(item.getId(), newName, mActivity);
                                StationName = newName;
                            } else {
                                LocationsList.removeStationName(item.getId(), mActivity);
                                StationName = LocationsList.id2Name(item.getId());
                            }

                            updateMarkerTitle(OldName, StationName);
                            text.setText(StationName);
                        }
                    });
                    changeNameDialog.show(mActivity.getFragmentManager(), "EDIT_NAME_DIALOG");
                }
            });
        }
    }


    @Override
    public void onMapClick(LatLng point) {
        hidePanel();
    }


    private void hidePanel() {
        // A collapsed panel with height 0 is invisible, so this hides the panel.
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }


    /**
     * Function to know if a certain station ID is favourited on the
     * favouritesCache. This cache needs to be refreshed by calling
     * Helpers.readFavoritesFromFile, if needed.
     * @param stationId Station ID to be tested against the favourites cache.
     * @return True if the station is amongs the favourites.
     */
    private boolean isStationFavourited(String stationId)
    {
        // The cache is null until onResume has read it, which counts as not favourited.
        return favouritesCache!=null && favouritesCache.contains(stationId);
    }



    /**
     * Return a LatLng object that contains the current position of the device.
     * @return A LatLng object of the maps view returned from the location services.
     */
    private LatLng getMyLocation() {
        LatLng myLocation = null;
        // Get the location manager
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // Create a criteria object to retrieve the provider
        Criteria criteria = new Criteria();
        // Get the name of the best provider
        String provider = locationManager.getBestProvider(criteria, true);
        // Get Current Location
        if(provider!=null) {
            Location location = null;
            if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The last known fix may be null when the provider has none yet.
                location = locationManager.getLastKnownLocation(provider);
            }

            if(location!=null)
            {
                // Get latitude of the current location
                double latitude = location.getLatitude();
                // Get longitude of the current location
                double longitude = location.getLongitude();

                myLocation = new LatLng(latitude, longitude);
            }
        }

        return myLocation;
    }



    /**
     * Draws each station with a favourite-dependent icon and opens the requested station's panel
     * once its marker appears.
     */
    private class PortEntryRenderer extends DefaultClusterRenderer<LocationsList.PortEntry> {

        public PortEntryRenderer() {
            super(getActivity(), mGoogleMap, mClusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(LocationsList.PortEntry item, MarkerOptions markerOptions) {
            // Draw a single station.
            // Set the info window to show its name and position.
            if(!isAdded())
                return;

            markerOptions.snippet(getString(R.string.text_SelectLocation_latitude)+": "+item.getLat()+" "+getString(R.string.text_SelectLocation_longitude)+": "+item.getLong());
            markerOptions.title(LocationsList.id2Name(item.getId()));
            if(isStationFavourited(item.getId())) {
                markerOptions.icon(blueIcon);
            } else {
                markerOptions.icon(redIcon);
            }
        }


        @Override
        protected void onClusterItemRendered(LocationsList.PortEntry item, Marker marker) {
            super.onClusterItemRendered(item, marker);
            // A station inside a cluster has no marker, so the panel opens only once the requested
            // station is drawn alone.
            String SelectedStationName = LocationsList.id2Name(selectedStationID);
            if(SelectedStationName.equals(marker.getTitle())) {
                marker.showInfoWindow();
                openTableInfoLayout(item); // Open panel for the selected station.
            }
        }


        @Override
        protected boolean shouldRenderAsCluster(Cluster<LocationsList.PortEntry> cluster) {
            // Render as a cluster only when it groups more than three stations.
            return cluster.getSize() > 3;
        }
    }

}
