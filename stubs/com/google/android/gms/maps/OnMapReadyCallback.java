// Stand-in for Google Maps' map-ready callback (its renderer lives in Google Play services, not here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
