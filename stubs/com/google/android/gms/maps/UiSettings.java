package com.google.android.gms.maps;

// Stand-in for the Maps SDK's UiSettings (the real map is drawn by Google Play services on a
// device, which is not here). Only the setters called; MapView pans on drags while gestures are
// enabled and shows its "+" and "−" while zoom controls are, the other settings are kept but draw
// nothing.
public final class UiSettings {

    boolean gestures = true, myLocationButton = true, mapToolbar = true, zoomControls;

    public void setAllGesturesEnabled(boolean enabled) { gestures = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

}
