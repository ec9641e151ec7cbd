/*
 * Binds the restaurant category rows to grid cells that show an icon, a name and a check box. The
 * list passed in is held by reference and belongs to the owning fragment, whose callback changes
 * the "selected" flags. A selected row is shown by both a checked box and a different root
 * background color. A tap on the root layout hands the bound position back to the fragment; this
 * class never changes selection itself.
 */
package com.renrilia.android.tvfood.filter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.AutoCastMap;

import java.util.ArrayList;

public class FilterCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list object the fragment mutates; maps must carry "selected", "name" and an int "icon".
     */
    private ArrayList<AutoCastMap> dataMapList;
    private Activity activity;
    private FilterCategoryFragment.AdapterClickCallBack mAdapterClickCallBack;

    public FilterCategoryAdapter(Activity activity, ArrayList<AutoCastMap> dataMapList, FilterCategoryFragment.AdapterClickCallBack mAdapterClickCallBack) {
        this.dataMapList = dataMapList;
        this.activity = activity;
        this.mAdapterClickCallBack = mAdapterClickCallBack;
    }

    public static class DataViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mParentView;

        private ConstraintLayout findCategoryRoot;
        private TextView        findCategory;
        private AppCompatCheckBox findCategoryCheckBox;
        private ImageView findCategoryImag;

        public DataViewHolder(View v)
        {
            super(v);
            mParentView = (ViewGroup)v;

            findCategoryRoot    =    mParentView.findViewById(R.id.findCategoryRoot);
            findCategory        =    mParentView.findViewById(R.id.findCategory);
            findCategoryCheckBox=    mParentView.findViewById(R.id.findCategoryCheckBox);
            findCategoryImag    =    mParentView.findViewById(R.id.findCategoryImag);

        }
    }

    @Override
    public int getItemCount() {
        return dataMapList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_find_category_list, parent, false);
        return new DataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DataViewHolder viewHolder = (DataViewHolder)holder;
        AutoCastMap dataMap = dataMapList.get(position);

        // Both the check state and the background are set in each branch, so a recycled holder
        // never keeps the previous row's look.
        if(dataMap.getBoolean("selected")){
            viewHolder.findCategoryCheckBox.setChecked(true);
            viewHolder.findCategoryRoot.setBackgroundColor(Color.parseColor("#FFA745"));
        }else{
            viewHolder.findCategoryCheckBox.setChecked(false);
            viewHolder.findCategoryRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Only the root layout forwards taps; position is the one captured when the row was bound.
        viewHolder.findCategoryRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterClickCallBack.setSelected(position);
            }
        });

        // "icon" is read as an int and passed directly to setImageResource, so it must hold a
        // drawable resource id.
        viewHolder.findCategoryImag.setImageResource(dataMap.getInt("icon"));
        viewHolder.findCategory.setText(dataMap.getString("name"));

    }
}
