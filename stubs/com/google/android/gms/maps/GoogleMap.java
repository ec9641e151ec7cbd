// Stand-in for Google Maps' map (its renderer lives in Google Play services, not here): keeps the markers and the
// camera, and writes them into the fragment's text view; camera moves apply at once, without animation.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    TextView view;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        show();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("camera " + camera.target + " zoom " + camera.zoom);
        for (MarkerOptions marker : markers) {
            text.append("\nmarker ").append(marker.getTitle()).append(' ').append(marker.getPosition());
            if (marker.getSnippet() != null) {
                text.append(" - ").append(marker.getSnippet());
            }
        }
        view.setText(text);
    }
}
