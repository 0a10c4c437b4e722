package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

// Stand-in for the Maps SDK's CameraUpdateFactory (the real map is drawn by Google Play services
// on a device, which is not here). Only the members called.
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

}
