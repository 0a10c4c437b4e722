package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapsInitializer;

// Stand-in for the Maps SDK's BitmapDescriptorFactory (the real map is drawn by Google Play
// services on a device, which is not here). Only the members called; as on a device, it needs
// MapsInitializer.initialize (or a MapView's onCreate) first.
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) {
        Context context = MapsInitializer.getContext();
        if (context == null) throw new NullPointerException("IBitmapDescriptorFactory is not initialized");
        return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resourceId));
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

}
