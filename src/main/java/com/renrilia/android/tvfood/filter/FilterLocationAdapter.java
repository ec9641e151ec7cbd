/*
 * Shows a list of location rows, each displaying the map's "name" and "sigunguName" with a
 * checkbox that mirrors its "selected" flag. A checkbox toggle does not change the map here. The
 * adapter passes the row's map and position to the fragment's callback, which owns the selection
 * state.
 */
package com.renrilia.android.tvfood.filter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.AutoCastMap;

import java.util.ArrayList;

public class FilterLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * The list is kept by reference, so the count and rows reflect whatever the caller's list
     * holds at bind time.
     */
    private ArrayList<AutoCastMap> dataMapList;
    private FilterLocationFragment.AdapterClickCallBack mAdapterClickCallBack;

    public FilterLocationAdapter(Activity activity, ArrayList<AutoCastMap> dataMapList, FilterLocationFragment.AdapterClickCallBack mAdapterClickCallBack) {
        this.dataMapList = dataMapList;
        this.activity = activity;
        this.mAdapterClickCallBack = mAdapterClickCallBack;
    }

    @Override
    public int getItemCount() {
        return dataMapList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_fild_location_list, parent, false);
        return new FilterLocationAdapter.DataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterLocationAdapter.DataViewHolder dataHolder = (FilterLocationAdapter.DataViewHolder) holder;
        // The position is captured at bind time; if rows are inserted or removed without
        // rebinding, the callback receives the old index.
        final int pos = position;
        final AutoCastMap dataMap = dataMapList.get(position);

        // Set on every bind because holders are recycled. A reused checkbox would otherwise keep
        // the previous item's state. The previous item's listener is cleared first, so setting the
        // state does not reach its callback.
        dataHolder.locationCheckBox.setOnCheckedChangeListener(null);
        if (dataMap.getBoolean("selected")) {
            dataHolder.locationCheckBox.setChecked(true);
        } else {
            dataHolder.locationCheckBox.setChecked(false);
        }

        dataHolder.locationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new isChecked value is not forwarded, so the callback must work out the new
                // state from the map itself; for example, toggling a row whose "selected" is false
                // calls setSelected with that map unchanged.
                mAdapterClickCallBack.setSelected(dataMap, pos);
            }
        });

        dataHolder.locationSido.setText(dataMap.getString("name"));
        dataHolder.locationSigungu.setText(dataMap.getString("sigunguName"));
    }

    /**
     * Looks up the row's two text views and checkbox once per holder, so each bind only sets
     * values on them.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mParentView;
        private TextView locationSido;
        private TextView locationSigungu;
        private AppCompatCheckBox locationCheckBox;
        public DataViewHolder(View itemView) {
            super(itemView);
            mParentView = (ViewGroup) itemView;
            locationSido = mParentView.findViewById(R.id.locationSido);
            locationSigungu = mParentView.findViewById(R.id.locationSigungu);
            locationCheckBox = mParentView.findViewById(R.id.locationCheckBox);

        }
    }
}
