package com.google.android.gms.maps;

import android.content.Context;

// Stand-in for the Maps SDK's MapsInitializer (the real map is drawn by Google Play services on a
// device, which is not here). It keeps the application context that
// BitmapDescriptorFactory.fromResource decodes with.
public final class MapsInitializer {

    private static Context appContext;

    private MapsInitializer() {}

    /** Returns 0, ConnectionResult.SUCCESS. */
    public static synchronized int initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = (app != null) ? app : context;
        return 0;
    }

    /** Stand-in only: the context kept by initialize, null before it. */
    public static synchronized Context getContext() {
        return appContext;
    }

}
