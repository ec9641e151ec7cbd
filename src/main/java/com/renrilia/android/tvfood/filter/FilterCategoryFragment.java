/*
 * Shows the stored restaurant categories in a three-column grid with divider lines and marks those
 * whose codes were saved before. Taps go through AdapterClickCallBack, which changes the
 * "selected" flags on the shared list and follows the rule that row 0 is selected exactly when no
 * other row is. The save button joins the selected codes into a comma-separated preference value
 * and asks the host MainActivity to apply the filter. mCategoryList is the list shared with the
 * adapter, so each change is followed by a notify posted through mHandler.
 */
package com.renrilia.android.tvfood.filter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.BaseFragment;
import com.renrilia.android.tvfood.MainActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.ViewMapper;
import com.renrilia.android.tvfood.util.AutoCastMap;

import java.util.ArrayList;

public class FilterCategoryFragment extends BaseFragment {

    @DeclareView(id=R.id.restaurantCategoryList)
    RecyclerView restaurantCategoryList;

    @DeclareView(id=R.id.saveBt)
    TextView saveBt;

    /**
     * Rows come from AppPreferences; the flags set here live on these map objects.
     */
    private ArrayList<AutoCastMap> mCategoryList;
    private FilterCategoryAdapter adapter;

    private AdapterClickCallBack mAdapterClickCallBack = new AdapterClickCallBack();

    public static FilterCategoryFragment newInstance(){

        return new FilterCategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.fragment_find_category, container, false);
        ViewMapper.mapLayout(this, mainView);

        mCategoryList = AppPreferences.getCategoryData();

        String validCategoryList = AppPreferences.getCategory();

        // goSearch writes codes with a trailing comma; String.split drops trailing empty strings,
        // so "a,b," gives ["a","b"].
        String[] validCategoryArray = validCategoryList.split(",");

        // Every map whose code matches a saved code is marked, and maps that do not match keep
        // whatever flag they already had.
        for (String validCategory : validCategoryArray) {
            for (AutoCastMap dataMap : mCategoryList) {
                if(validCategory.equals(dataMap.getString("code"))){
                    dataMap.put("selected",true);
                }
            }
        }

        //RecyclerView 설정
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity,3);

        // A HORIZONTAL decoration draws between columns, so it takes the vertical divider
        // drawable; the VERTICAL one below draws between rows.
        DividerItemDecoration verticalDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.HORIZONTAL);
        Drawable verticalDivider = ContextCompat.getDrawable(mActivity, R.drawable.divider_vertical);
        verticalDecoration.setDrawable(verticalDivider);
        restaurantCategoryList.addItemDecoration(verticalDecoration);

        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(mActivity, R.drawable.divider_horizontal);
        horizontalDecoration.setDrawable(horizontalDivider);
        restaurantCategoryList.addItemDecoration(horizontalDecoration);

        restaurantCategoryList.setHasFixedSize(true);
        restaurantCategoryList.setLayoutManager(layoutManager);
        adapter = new FilterCategoryAdapter(mActivity, mCategoryList,mAdapterClickCallBack);
        restaurantCategoryList.setAdapter(adapter);

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });

        return mainView;
    }

    /**
     * Collects the codes of all selected rows, including row 0 if it is selected. Example: rows
     * with codes "a" and "c" selected give "a,c,".
     */
    public void goSearch(){
        String category = "";

        for (AutoCastMap dataMap : mCategoryList) {
            if(dataMap.getBoolean("selected")){
                category += dataMap.getString("code")+",";
            }
        }

        // Saved in the same trailing-comma form that onCreateView splits.
        AppPreferences.setCategory(category);

        ((MainActivity)mActivity).goFilter();
    }

    public class AdapterClickCallBack{

        /**
         * Row 0 acts as "all": tapping it clears the rest, and tapping any other row toggles that
         * row and then recomputes row 0.
         */
        public void setSelected(int position){

            if (position != 0) {
                AutoCastMap selectedDataMap = mCategoryList.get(position);
                if(selectedDataMap.getBoolean("selected")){
                    selectedDataMap.put("selected",false);
                }else{
                    selectedDataMap.put("selected",true);
                }

                // 전체선택이면서, 0번재가 아니면 모든 테마 해제 상태이면 전체를 선택 상태로 만들고, 0번재 ROW를 갱신.
                int cnt =0 ;
                // Stays true only if no row after index 0 is selected. Example: with only row 2
                // selected, tapping row 2 clears it and row 0 becomes selected.
                boolean activeCheck=true;

                for (AutoCastMap dataMap : mCategoryList) {
                    if(cnt > 0 && dataMap.getBoolean("selected")){
                        activeCheck = false;
                        break;
                    }
                    cnt++;
                }

                // If any other row is now selected, row 0 is cleared so that "all" and specific
                // categories are never shown together.
                AutoCastMap firstDataMap = mCategoryList.get(0);

                if(activeCheck){
                    firstDataMap.put("selected",true);
                }else{
                    firstDataMap.put("selected",false);
                }

                // Only row 0 and the tapped row can have changed in this branch; the refresh is
                // posted through mHandler.
                Runnable mUpdateResults = new Runnable() {
                    public void run() {
                        adapter.notifyItemChanged(0);
                        adapter.notifyItemChanged(position);
                    }
                };

                mHandler.post(mUpdateResults);

            }else{

                // Tapping row 0 selects it and clears every other row, so the whole list is
                // refreshed.
                int cnt =0 ;
                for (AutoCastMap dataMap : mCategoryList) {
                    if(cnt==0){
                        dataMap.put("selected",true);
                    }else{
                        dataMap.put("selected",false);
                    }
                    cnt++;
                }

                Runnable mUpdateResults = new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                };

                mHandler.post(mUpdateResults);
            }

        }
    }



}
