package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

// Stand-in for the Maps SDK's CameraUpdate (the real map is drawn by Google Play services on a
// device, which is not here). A null target or NaN zoom keeps the camera's.
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

}
