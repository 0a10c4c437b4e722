package com.google.android.gms.maps;

// Stand-in for the Maps SDK's MapView (the real map is drawn by Google Play services on a device,
// which is not here). Only the members called. It draws a plain sea, each visible marker's icon
// (bottom centre on its position) and the shown marker's info window (title and snippet in a box
// above it), and while zoom controls are enabled a "+" and a "−" in the bottom right corner; a tap
// on one of those zooms by one, any other tap goes to GoogleMap.tap, a drag pans the camera.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final String KEY_LAT = "camera_lat", KEY_LNG = "camera_lng", KEY_ZOOM = "camera_zoom";

    private GoogleMap map;
    private Bundle savedState;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
    }

    public void onCreate(Bundle savedInstanceState) {
        MapsInitializer.initialize(getContext());
        savedState = savedInstanceState;
    }

    /** Hands the map over on the main thread, after this call returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap(MapView.this);
                    if (savedState != null && savedState.containsKey(KEY_ZOOM))
                        map.camera = new CameraPosition(new LatLng(savedState.getDouble(KEY_LAT), savedState.getDouble(KEY_LNG)), savedState.getFloat(KEY_ZOOM), 0, 0);
                }
                callback.onMapReady(map);
            }
        });
    }

    public void onResume() { invalidate(); }

    public void onPause() {} // nothing here runs while the screen is paused

    public void onSaveInstanceState(Bundle outState) {
        if (map == null) return;
        outState.putDouble(KEY_LAT, map.camera.target.latitude);
        outState.putDouble(KEY_LNG, map.camera.target.longitude);
        outState.putFloat(KEY_ZOOM, map.camera.zoom);
    }

    public void onDestroy() {} // nothing is held outside this view

    public void onLowMemory() {}

    /** Where the marker's icon is drawn, its anchor (bottom centre) on the marker's position. */
    RectF iconRect(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap b = (marker.getIcon() != null) ? marker.getIcon().getBitmap() : null;
        float w = (b != null) ? b.getWidth() : 20 * density, h = (b != null) ? b.getHeight() : 20 * density;
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    private static List<String> lines(Marker marker) {
        List<String> lines = new ArrayList<>();
        if (marker.getTitle() != null) lines.add(marker.getTitle());
        if (marker.getSnippet() != null) lines.add(marker.getSnippet());
        return lines;
    }

    /** Where the marker's info window is drawn, just above its icon. */
    RectF infoRect(Marker marker, Projection projection) {
        RectF icon = iconRect(marker, projection);
        float w = 0, pad = 8 * density;
        List<String> lines = lines(marker);
        for (String s : lines) w = Math.max(w, paint.measureText(s));
        float bw = w + 2 * pad, bh = lines.size() * paint.getFontSpacing() + 2 * pad;
        return new RectF(icon.centerX() - bw / 2, icon.top - bh, icon.centerX() + bw / 2, icon.top);
    }

    /** Where the zoom control of this step (1 or -1) is drawn: "+" above "−" in the bottom right corner. */
    RectF zoomRect(int step) {
        float size = 40 * density, right = getWidth() - 12 * density, bottom = getHeight() - 12 * density - (step > 0 ? size + density : 0);
        return new RectF(right - size, bottom - size, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFAADAFF); // sea
        if (map == null) return;
        Projection projection = map.getProjection();
        Marker shown = null;
        for (Marker m : map.markers) {
            if (!m.isVisible()) continue;
            RectF r = iconRect(m, projection);
            if (m.getIcon() != null && m.getIcon().getBitmap() != null) {
                canvas.drawBitmap(m.getIcon().getBitmap(), null, r, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawOval(r, paint);
            }
            if (m.isInfoWindowShown()) shown = m;
        }
        if (map.getUiSettings().zoomControls) {
            paint.setTextSize(24 * density);
            for (int step = 1; step >= -1; step -= 2) {
                RectF r = zoomRect(step);
                String label = step > 0 ? "+" : "\u2212";
                paint.setColor(Color.WHITE);
                canvas.drawRect(r, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(label, r.centerX() - paint.measureText(label) / 2, r.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
            }
            paint.setTextSize(14 * density);
        }
        if (shown != null) {
            RectF r = infoRect(shown, projection);
            float pad = 8 * density, y = r.top + pad - paint.ascent();
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(r, 4 * density, 4 * density, paint);
            paint.setColor(Color.DKGRAY);
            for (String s : lines(shown)) {
                canvas.drawText(s, r.left + pad, y, paint);
                y += paint.getFontSpacing();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) break;
                dragging = true;
                if (map.getUiSettings().gestures) map.panBy(lastX - x, lastY - y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                int step = !map.getUiSettings().zoomControls ? 0 : zoomRect(1).contains(x, y) ? 1 : zoomRect(-1).contains(x, y) ? -1 : 0;
                if (dragging) map.settled();
                else if (step != 0) map.moveCamera(new CameraUpdate(null, map.camera.zoom + step));
                else map.tap(x, y);
                break;
        }
        return true;
    }

}
