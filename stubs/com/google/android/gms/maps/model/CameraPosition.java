package com.google.android.gms.maps.model;

// Stand-in for the Maps SDK's CameraPosition (the real map is drawn by Google Play services on a
// device, which is not here).
public final class CameraPosition {

    public final LatLng target;
    public final float zoom, tilt, bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

}
