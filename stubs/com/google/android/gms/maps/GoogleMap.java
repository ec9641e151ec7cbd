// Stand-in for Google Maps' map (its renderer lives in Google Play services, not here): keeps the markers and the
// camera, and writes them into the fragment's text view; camera moves apply at once, without animation.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    TextView view;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        show();
    }

    void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("camera " + target + " zoom " + zoom);
        for (MarkerOptions marker : markers) {
            text.append("\nmarker ").append(marker.getTitle()).append(' ').append(marker.getPosition());
            if (marker.getSnippet() != null) {
                text.append(" - ").append(marker.getSnippet());
            }
        }
        view.setText(text);
    }
}
