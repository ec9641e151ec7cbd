/*
 * Builds a two-tab filter screen whose pager shows a location filter page and a category filter
 * page. Tab clicks move the pager and pager swipes move the tab selection, so the two stay in
 * step. The toolbar's text menu runs goSearch on whichever page matches the selected tab. The
 * my-page area opens the login screen or the my-page screen depending on the stored login flag.
 * Each time the view is created, two new page fragments are made and an analytics event is logged.
 */
package com.renrilia.android.tvfood.filter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrilia.android.tvfood.BaseFragment;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.ViewMapper;
import com.renrilia.android.tvfood.login.LoginActivity;
import com.renrilia.android.tvfood.mypage.MypageActivity;
import com.renrilia.android.tvfood.util.Utils;

public class FilterFindFragment extends BaseFragment {

    @DeclareView(id = R.id.findGbTabLayout)
    TabLayout findGbTabLayout;
    @DeclareView(id = R.id.findPager)
    ViewPager findPager;

    @DeclareView(id = R.id.toolbar)
    Toolbar toolbar;
    @DeclareView(id = R.id.toolbar_mypageLayout)
    ConstraintLayout toolbar_mypageLayout;
    @DeclareView(id = R.id.toolbar_textMenu)
    TextView toolbar_textMenu;
    @DeclareView(id = R.id.toolbar_title)
    TextView toolbar_title;

    /**
     * The pager adapter returns these same instances from getItem, and the toolbar click handler
     * calls goSearch on them, so search always reaches the page the pager shows.
     */
    private FilterLocationFragment locationFragment;
    private FilterCategoryFragment categoryFragment;

    public static FilterFindFragment newInstance() {
        return new FilterFindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_find, container, false);
        ViewMapper.mapLayout(this, v);

        toolbar_title.setText(R.string.find_title);
        toolbar_textMenu.setText(R.string.comm_rearch);
        toolbar_textMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab index 0 is the location page and index 1 is the category page, matching the
                // order of the addTab calls and the adapter's switch; the null checks skip the
                // call if a fragment has not been assigned yet.
                if (findGbTabLayout.getSelectedTabPosition() == 0) {
                    if (locationFragment != null) {
                        locationFragment.goSearch();
                    }
                }
                else if (findGbTabLayout.getSelectedTabPosition() == 1) {
                    if (categoryFragment != null) {
                        categoryFragment.goSearch();
                    }
                }
            }
        });
        toolbar_mypageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "Y" counts as logged in; null or any other value sends the
                // user to the login screen, and comparing on the literal avoids a null
                // dereference.
                if(!"Y".equals(AppPreferences.getLogin())){
                    // FLAG_ACTIVITY_CLEAR_TOP means that if the target activity is already in the
                    // task, the activities above it are closed instead of stacking a second copy.
                    Intent loginIntent = new Intent(mActivity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                }else{
                    Intent mypageIntent = new Intent(mActivity, MypageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);;
                    startActivity(mypageIntent);
                }
            }
        });

        findGbTabLayout.addTab(findGbTabLayout.newTab().setText(R.string.find_tab1Title));
        findGbTabLayout.addTab(findGbTabLayout.newTab().setText(R.string.find_tab2Title));

        // 양쪽 같은 비율로 유지
        findGbTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tabs are added first so getTabCount is 2 here; the adapter keeps that count, so the
        // pager serves exactly pages 0 and 1.
        final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), findGbTabLayout.getTabCount());
        findPager.setAdapter(adapter);
        // The limit equals the page count (2), so the page that is not shown stays alive while the
        // user switches back and forth.
        findPager.setOffscreenPageLimit(adapter.getCount());
        // This listener moves the tab indicator when the pager is swiped, and the tab listener
        // below moves the pager when a tab is clicked.
        findPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(findGbTabLayout));

        findGbTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                findPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (Utils.ISLOG) Log.e(LOGTAG, "onTabUnselected = " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        findPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        locationFragment = FilterLocationFragment.newInstance();
        categoryFragment = FilterCategoryFragment.newInstance();

        // Analytics 이벤트 기록하기 (파이어베이스)
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        // The event is logged with an empty parameter bundle, so only its name is recorded.
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("메인_맛집찾기", params);

        return v;
    }

    /**
     * Hands the pager the two fragments already held by the outer class instead of building new
     * ones, and reports a page count fixed at construction.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public int getItemPosition (Object object) {
            if (Utils.ISLOG) Log.e(LOGTAG, "getItemPosition = " + object.getClass().getSimpleName());
            // Logs the page class when logging is enabled, then keeps the default position result.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return locationFragment;
                case 1:
                    return categoryFragment;
                default:
                    // With a count of 2, only positions 0 and 1 are requested, so this branch is
                    // not reached.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
