package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

// Stand-in for the Maps SDK's BitmapDescriptor (the real map is drawn by Google Play services on a
// device, which is not here). It holds the bitmap MapView draws.
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in only: the image drawn for a marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

}
