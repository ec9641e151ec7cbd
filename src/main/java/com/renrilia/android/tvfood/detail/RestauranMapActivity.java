/*
 * Shows one restaurant's location on a Google map. onCreate reads the latitude, longitude and name
 * strings from the launching Intent, sets the toolbar title and asks for the map asynchronously.
 * onMapReady then parses those stored strings into a position, adds a fixed marker there, zooms in
 * and, half a second later, centres on it. The fields carry the Intent values from onCreate to the
 * map callback, so they are set before getMapAsync is called.
 */
package com.renrilia.android.tvfood.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.util.Utils;

public class RestauranMapActivity extends BaseActivity implements OnMapReadyCallback {

    @DeclareView(id = R.id.toolbar_arrowLayout)
    ConstraintLayout toolbar_arrowLayout;
    @DeclareView(id = R.id.toolbar_title)
    TextView toolbar_title;

    private String lati;
    private String longti;
    private String brNm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_map, true);
        Utils.setStatusBarColor(this, findViewById(R.id.toolbar), Color.WHITE);

        Intent intent = getIntent();
        // Missing extras fall back to "0.0" so parseDouble in onMapReady always gets text; a
        // present but non-numeric value would still make parseDouble throw NumberFormatException.
        lati = intent.getStringExtra("lati") == null ? "0.0" : intent.getStringExtra("lati");
        longti = intent.getStringExtra("longti") == null ? "0.0": intent.getStringExtra("longti");
        brNm = intent.getStringExtra("brNm") == null ? "" : intent.getStringExtra("brNm");
        toolbar_title.setText(brNm);

        toolbar_arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        /** Google Map Element **/
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map);
        // The map arrives later through this activity's onMapReady, which reads lati, longti and
        // brNm.
        mapFragment.getMapAsync(this);
    }

    /**
     * Google Map Setting!!!!
     * */
    @Override
    public void onMapReady(final GoogleMap map) {
        Log.e(LOGTAG, "onMapReady!!!!" );

        LatLng postion = new LatLng(Double.parseDouble(lati), Double.parseDouble(longti));

        MarkerOptions makerOptions = new MarkerOptions();
        makerOptions
                .position(postion)
                .title(brNm)
                .snippet(brNm)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker));

        map.addMarker(makerOptions);
        // zoomTo only changes the zoom level to 16 and keeps the current centre.
        map.animateCamera(CameraUpdateFactory.zoomTo(16));

        // After 500 ms, moveCamera jumps to the marker without animation and keeps the zoom, so
        // the view ends centred on the restaurant.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                map.moveCamera(CameraUpdateFactory.newLatLng(postion));
            }
        }, 500);
    }
}
