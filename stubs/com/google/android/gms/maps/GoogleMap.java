package com.google.android.gms.maps;

// Stand-in for the Maps SDK's GoogleMap (the real map is drawn by Google Play services on a
// device, which is not here). Only the members the app and android-maps-utils' clustering call.
// It keeps the camera, the markers and the listeners; MapView draws them and passes taps to tap().

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener { void onMapClick(LatLng point); }

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }

    public interface OnInfoWindowLongClickListener { void onInfoWindowLongClick(Marker marker); }

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    final MapView view;
    final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter; // kept only: MapView draws the default window

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) { mapType = type; }

    public void setMyLocationEnabled(boolean enabled) {
        // As on a device, the location layer needs a location permission.
        if (enabled && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() { return new Projection(camera, view.getWidth(), view.getHeight()); }

    /** Moves at once; the camera-idle listener is called once it has settled (posted). */
    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : Math.max(2, Math.min(21, update.zoom));
        camera = new CameraPosition(update.target != null ? update.target : camera.target, zoom, 0, 0);
        view.postInvalidate();
        settled();
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) { infoWindowLongClickListener = listener; }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) { markerDragListener = listener; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /** Posts the camera-idle call; the listener is read when it runs. */
    void settled() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdleListener != null)
                    cameraIdleListener.onCameraIdle();
            }
        });
    }

    /** Moves the camera target by a drag of dx, dy pixels. */
    void panBy(float dx, float dy) {
        camera = new CameraPosition(getProjection().at(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy), camera.zoom, 0, 0);
        view.postInvalidate();
    }

    /** A tap at x, y of the view: the info window shown, else the topmost marker, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        Marker shown = null, hit = null;
        for (Marker m : markers) {
            if (m.isInfoWindowShown()) shown = m;
            if (m.isVisible() && view.iconRect(m, projection).contains(x, y)) hit = m;
        }
        if (shown != null && view.infoRect(shown, projection).contains(x, y)) {
            if (infoWindowClickListener != null)
                infoWindowClickListener.onInfoWindowClick(shown);
        } else if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                // The default: centre on the marker and show its info window.
                moveCamera(new CameraUpdate(hit.getPosition(), Float.NaN));
                hit.showInfoWindow();
            }
        } else {
            if (shown != null)
                shown.hideInfoWindow();
            if (mapClickListener != null)
                mapClickListener.onMapClick(projection.at(x, y));
        }
    }

}
