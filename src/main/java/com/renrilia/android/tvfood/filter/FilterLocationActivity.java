/*
 * Hosts a single location filter fragment full-screen, with its own toolbar for the back arrow and
 * a text menu that runs the fragment's goSearch. Leaving by back press or by the arrow always ends
 * the activity with RESULT_CANCELED.
 */
package com.renrilia.android.tvfood.filter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.util.Utils;

public class FilterLocationActivity extends BaseActivity {

    @DeclareView(id= R.id.toolbar_arrowLayout)
    ConstraintLayout toolbar_arrowLayout;
    @DeclareView(id= R.id.toolbar_textMenu)
    TextView toolbar_textMenu;
    @DeclareView(id= R.id.toolbar_title)
    TextView toolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_location, true);

        Utils.setStatusBarOnlyColor(this, Color.WHITE);
        toolbar_title.setText(R.string.menu1_choiceLocation);
        toolbar_arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final Bundle args = new Bundle();
        // Passes this activity's name under "from_activity", so the fragment receives the host
        // name in its arguments.
        args.putString("from_activity", "FilterLocationActivity");
        final FilterLocationFragment fragment = FilterLocationFragment.newInstance(args);
        // The fragment is kept in a final local so the text-menu listener below calls goSearch on
        // the same instance that was committed.
        getSupportFragmentManager().beginTransaction().replace(R.id.Fragment_container, fragment).commit();

        // The text menu is made visible explicitly, because it is hidden in the shared toolbar
        // layout unless a screen shows it.
        toolbar_textMenu.setVisibility(View.VISIBLE);
        toolbar_textMenu.setText(R.string.comm_rearch);
        toolbar_textMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.goSearch();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The toolbar arrow also calls this method, so both exits report RESULT_CANCELED and skip
        // the default back handling.
        setResult(RESULT_CANCELED);
        finish();
    }
}
