package com.google.android.gms.maps;

// Stand-in for the Maps SDK's OnMapReadyCallback (the real map is drawn by Google Play services
// on a device, which is not here).
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);

}
