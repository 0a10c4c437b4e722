package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

// Stand-in for the Maps SDK's Marker (the real map is drawn by Google Play services on a device,
// which is not here). Only the members called. At most one marker of a map shows its info window.
public final class Marker {

    private final List<Marker> markers;
    private final View mapView;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private boolean visible = true, infoWindowShown;

    /** Stand-in only: made by GoogleMap.addMarker with the map's marker list and view. */
    public Marker(MarkerOptions options, List<Marker> markers, View mapView) {
        this.markers = markers;
        this.mapView = mapView;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latLng) { position = latLng; mapView.postInvalidate(); }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; mapView.postInvalidate(); }

    public String getSnippet() { return snippet; }

    public void setSnippet(String snippet) { this.snippet = snippet; mapView.postInvalidate(); }

    /** Stand-in only: the icon MapView draws, null for the default. */
    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; mapView.postInvalidate(); }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
        mapView.postInvalidate();
    }

    /** Shows nothing for a hidden or removed marker, or one with neither title nor snippet. */
    public void showInfoWindow() {
        if (!visible || !markers.contains(this) || (title == null && snippet == null)) return;
        for (Marker m : markers) m.infoWindowShown = false;
        infoWindowShown = true;
        mapView.postInvalidate();
    }

    public void hideInfoWindow() { infoWindowShown = false; mapView.postInvalidate(); }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        markers.remove(this);
        infoWindowShown = false;
        mapView.postInvalidate();
    }

}
