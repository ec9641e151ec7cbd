/*
 * Hosts the main screen: a bottom navigation bar swaps one of three tab fragments into a single
 * container, and back presses go through a double-press handler. On Android 10 and later, the
 * screen keeps sending the user to the overlay-permission settings page until drawing over other
 * apps is allowed. The overlayPermission flag is set in onCreate, read in onResume and refreshed
 * in onActivityResult. The platform delivers the result before onResume runs, so a grant stops the
 * prompt and a refusal reopens it.
 */
package com.renrilia.android.tvfood;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renrilia.android.tvfood.common.BackPressCloseHandler;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.filter.FilterFindFragment;
import com.renrilia.android.tvfood.tab.DistanceFragment;
import com.renrilia.android.tvfood.tab.PopularFragment;
import com.renrilia.android.tvfood.util.Utils;
import com.mojise.sdk.api.CapplicationAPI;

public class MainActivity extends BaseActivity {
    @DeclareView(id = R.id.bottom_navigation)
    BottomNavigationView bottom_navigation;

    final private int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 300;
    /**
     * A value of -1 means no tab is shown yet, so the first selection made in onCreate is never
     * skipped by the already-selected checks.
     */
    private int selectedIdx = -1;
    private boolean overlayPermission = false;
    private BackPressCloseHandler backPressCloseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main, true);

        Utils.setStatusBarOnlyColor(this, Color.WHITE);

        bottom_navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each case returns early when its tab is already showing, so reselecting it does
                // not rebuild the fragment. Returning false for any other id leaves that item
                // unselected.
                switch(item.getItemId()){
                    case R.id.mainMenu_1:
                        if(selectedIdx == 0) return true;
                        replaceFragment(PopularFragment.newInstance());
                        selectedIdx = 0;
                        return true;
                    case R.id.mainMenu_2:
                        if(selectedIdx == 1) return true;
                        replaceFragment(DistanceFragment.newInstance());
                        selectedIdx = 1;
                        return true;
                    case R.id.mainMenu_3:
                        if(selectedIdx == 2) return true;
                        replaceFragment(FilterFindFragment.newInstance());
                        selectedIdx = 2;
                        return true;
                }
                return false;
            }
        });

        // This runs after the listener is attached, so the initial selection goes through the
        // listener and loads the first tab.
        bottom_navigation.setSelectedItemId(R.id.mainMenu_1);

        backPressCloseHandler = new BackPressCloseHandler(this);

        // Below Android 10 the flag is simply true, so onResume never opens the settings page
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Settings.canDrawOverlays(MainActivity.this)) {
                overlayPermission = true;
            }
        } else {
            overlayPermission = true;
        }

        try {
            CapplicationAPI.checkCleanAppInfo(this);
        } catch (Exception e){
            // SDK check failures are ignored
        }
    }

    @Override
    public void onBackPressed() {
        if(Utils.ISLOG)Log.e(LOGTAG, "onBackPressed~~");
        // Super is not called, so closing the screen is left entirely to the handler.
        backPressCloseHandler.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!overlayPermission) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Selects the first menu item, which shows the fragment from the first case. When that tab is
     * already showing, nothing changes.
     */
    public void goFilter() {
        bottom_navigation.setSelectedItemId(R.id.mainMenu_1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the overlay settings request is handled here, and the flag is only ever set to
        // true, never back to false.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Settings.canDrawOverlays(MainActivity.this)) {
                    overlayPermission = true;
                }
            }
        }
    }
}
