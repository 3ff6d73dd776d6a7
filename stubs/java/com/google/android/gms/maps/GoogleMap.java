// Stand-in for Google Maps' GoogleMap (the old getMap() API): keeps markers, camera, map type and
// listeners. Its view draws no tiles: a plain background by map type with the markers on it; a tap
// clicks the marker under it or the map, a drag scrolls the camera. Camera changes are reported
// on the main thread once the view has a size; animations jump to their end after their duration.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    private static final int DEFAULT_ANIMATION_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker);
            invalidate();
        }
    };
    private MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    // A change waiting for the view's first size, and one already posted.
    private boolean changePending = true;
    private boolean changePosted;
    private Animation animation;

    private final Runnable dispatchCameraChange = new Runnable() {
        @Override
        public void run() {
            changePosted = false;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
        }
    };

    GoogleMap() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerOwner, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, getWidth(), getHeight(), getDensity());
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.apply(this));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        animation = new Animation(update.apply(this), callback);
        // A duration of zero or less is clamped to zero here; the real animateCamera throws
        // IllegalArgumentException unless the duration is strictly positive.
        handler.postDelayed(animation, Math.max(0, durationMs));
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag: this stub draws no location dot or button and checks no location
        // permission, unlike the real map.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    int getWidth() {
        return view != null ? view.getWidth() : 0;
    }

    int getHeight() {
        return view != null ? view.getHeight() : 0;
    }

    float getDensity() {
        return view != null ? view.getResources().getDisplayMetrics().density : 1f;
    }

    View createView(Context context) {
        view = new MapView(context);
        return view;
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        invalidate();
        cameraChanged();
    }

    private void cameraChanged() {
        if (getWidth() == 0 || getHeight() == 0) {
            changePending = true;
        } else if (!changePosted) {
            changePosted = true;
            handler.post(dispatchCameraChange);
        }
    }

    private void cancelAnimation() {
        if (animation != null) {
            Animation cancelled = animation;
            animation = null;
            handler.removeCallbacks(cancelled);
            if (cancelled.callback != null) {
                cancelled.callback.onCancel();
            }
        }
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    private final class Animation implements Runnable {
        final CameraPosition target;
        final CancelableCallback callback;

        Animation(CameraPosition target, CancelableCallback callback) {
            this.target = target;
            this.callback = callback;
        }

        @Override
        public void run() {
            animation = null;
            setCamera(target);
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    private final class MapView extends View {
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (changePending && w > 0 && h > 0) {
                changePending = false;
                cameraChanged();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            switch (mapType) {
                case MAP_TYPE_SATELLITE: canvas.drawColor(Color.rgb(0x2E, 0x4A, 0x2E)); break;
                case MAP_TYPE_HYBRID: canvas.drawColor(Color.rgb(0x4A, 0x5E, 0x3A)); break;
                case MAP_TYPE_TERRAIN: canvas.drawColor(Color.rgb(0xD8, 0xE0, 0xC8)); break;
                case MAP_TYPE_NONE: canvas.drawColor(Color.rgb(0xF0, 0xF0, 0xF0)); break;
                default: canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8)); break;
            }
            Projection projection = getProjection();
            for (Marker marker : markers) {
                Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
                // A marker without an icon is left undrawn here, though it still takes taps; the
                // real map draws the default pin for it.
                if (icon != null) {
                    Point p = projection.toScreenLocation(marker.getPosition());
                    canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger drags and taps are handled; pinch and double-tap zoom, rotation and
            // tilt, which the real map supports, do nothing here.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = uiSettings.isScrollGesturesEnabled();
                        if (dragging) {
                            cancelAnimation();
                        }
                    }
                    if (dragging) {
                        camera = new CameraPosition(getProjection().fromScreen(getWidth() / 2.0 + lastX - event.getX(),
                                getHeight() / 2.0 + lastY - event.getY()), camera.zoom);
                        invalidate();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        cameraChanged();
                    } else if (Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                        performClick();
                        tap(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return true;
            }
        }

        // The top-most marker whose image (anchored at its bottom centre) holds the point gets
        // the click; without a listener consuming it the camera centres on the marker.
        private void tap(float x, float y) {
            Projection projection = getProjection();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
                Point p = projection.toScreenLocation(marker.getPosition());
                int w = icon != null ? icon.getWidth() : touchSlop * 2;
                int h = icon != null ? icon.getHeight() : touchSlop * 2;
                if (x >= p.x - w / 2f && x <= p.x + w / 2f && y >= p.y - h && y <= p.y) {
                    if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                        // With no listener or one returning false, the camera only centres on the
                        // marker; the real map also opens the marker's info window.
                        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    }
                    return;
                }
            }
            if (mapClickListener != null) {
                mapClickListener.onMapClick(projection.fromScreen(x, y));
            }
        }
    }
}
