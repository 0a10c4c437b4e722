package com.google.android.gms.maps.model;

// Stand-in for the Maps SDK's MarkerOptions (the real map is drawn by Google Play services on a
// device, which is not here). Only the members called, and the getters Marker reads.
public final class MarkerOptions {

    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public BitmapDescriptor getIcon() { return icon; }

}
