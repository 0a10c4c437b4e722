package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

// Stand-in for the Maps SDK's Projection (the real map is drawn by Google Play services on a
// device, which is not here). A snapshot of the camera and view size, so it can be read off the
// main thread: Web Mercator, a 256 px world scaled by 2^zoom, the camera target at the centre.
public final class Projection {

    private final double size, cx, cy;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        size = 256 * Math.pow(2, camera.zoom);
        cx = x(camera.target);
        cy = y(camera.target);
        this.width = width;
        this.height = height;
    }

    private double x(LatLng p) {
        return (p.longitude + 180) / 360 * size;
    }

    private double y(LatLng p) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location) - cx;
        dx -= size * Math.rint(dx / size); // the nearest copy of the world
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + y(location) - cy));
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    LatLng at(double sx, double sy) {
        double x = cx + sx - width / 2.0, y = cy + sy - height / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = at(0, height), nearRight = at(width, height), farLeft = at(0, 0), farRight = at(width, 0);
        LatLngBounds bounds = (width >= size)
                ? new LatLngBounds(new LatLng(nearLeft.latitude, -180), new LatLng(farRight.latitude, 179.999999))
                : new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

}
