package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Maps' GoogleMap. No map tiles are drawn here: the map keeps its camera (target and
 * zoom) and its markers, and SupportMapFragment's plain view shows the markers as dots around the
 * camera target. A tap on that view maps its x/y linearly to a LatLng (Web Mercator scale at the
 * camera's zoom, 256 dp for the world at zoom 0) and goes to the marker click listener when it
 * hits a marker, else to the map click listener.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float MAX_ZOOM = 21f;
    private static final float MARKER_HIT_DP = 24f;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The flag is only stored in this stub; the library throws SecurityException without
        // location permission and otherwise shows the my-location layer.
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        // This is always true in this stub; the library returns false when indoor maps cannot be
        // enabled, for example because another map already has them.
        return true;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(0f, Math.min(MAX_ZOOM, update.zoom));
        }
        view.invalidate();
    }

    /** There is no animation here: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public float getMaxZoomLevel() {
        // The maximum is fixed in this stub; in the library it depends on the map type and the
        // camera's location.
        return MAX_ZOOM;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    /** Degrees of longitude per dp at the current zoom. */
    private double degreesPerDp() {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /** Degrees of latitude per dp at the camera target (Mercator shrinks them by cos(latitude)). */
    private double latitudeDegreesPerDp() {
        return degreesPerDp() * Math.cos(Math.toRadians(target.latitude));
    }

    LatLng fromScreen(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        double dx = (x - view.getWidth() / 2f) / density;
        double dy = (y - view.getHeight() / 2f) / density;
        double latitude = Math.max(-85.05, Math.min(85.05, target.latitude - dy * latitudeDegreesPerDp()));
        return new LatLng(latitude, target.longitude + dx * degreesPerDp());
    }

    float[] toScreen(LatLng latLng) {
        float density = view.getResources().getDisplayMetrics().density;
        double dLng = latLng.longitude - target.longitude;
        if (dLng > 180) dLng -= 360;
        if (dLng < -180) dLng += 360;
        float x = (float) (view.getWidth() / 2f + dLng / degreesPerDp() * density);
        float y = (float) (view.getHeight() / 2f - (latLng.latitude - target.latitude) / latitudeDegreesPerDp() * density);
        return new float[]{x, y};
    }

    void onTap(float x, float y) {
        float hit = MARKER_HIT_DP * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            float[] point = toScreen(marker.getPosition());
            if (Math.hypot(point[0] - x, point[1] - y) <= hit) {
                // The library's default for a marker tap also opens the marker's info window; no
                // info window is shown in this stub.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // The default action for a marker tap centres the camera on it.
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }
}
