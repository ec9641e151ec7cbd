/*
 * Binds broadcaster rows to a grid cell that shows a circular background image and a title text.
 * The list passed to the constructor is held by reference, so changes the owning activity makes to
 * its maps appear on the next notify call. A tap on either the image or the text is handed back to
 * the activity's callback along with the row's broadCode and position. The adapter never changes
 * selection itself; it only reads the "selected" flag each time a row is bound.
 */
package com.renrilia.android.tvfood.filter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class FilterBroadcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Same list object the activity fills and mutates; the adapter only reads from it.
     */
    private ArrayList<AutoCastMap> dataMapList;
    private Activity activity;
    private FilterBroadcastListActivity.AdapterClickCallBack mAdapterClickCallBack;

    public FilterBroadcastAdapter(Activity activity, ArrayList<AutoCastMap> dataMapList,FilterBroadcastListActivity.AdapterClickCallBack mAdapterClickCallBack) {
        this.dataMapList = dataMapList;
        this.activity = activity;
        this.mAdapterClickCallBack=mAdapterClickCallBack;
    }

    public static class DataViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mParentView;

        private TextView        broadcast;
        private CircularImageView broadcastBack;

        public DataViewHolder(View v)
        {
            super(v);
            mParentView = (ViewGroup)v;

            broadcast   =       mParentView.findViewById(R.id.broadcast);
            broadcastBack       =       mParentView.findViewById(R.id.broadcastBack);

        }
    }

    @Override
    public int getItemCount() {
        return dataMapList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_filter_broadcast_list, parent, false);
        return new DataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DataViewHolder viewHolder = (DataViewHolder)holder;
        // Each map is expected to carry "selected", "title" and "broadCode"; row 0 is the "all"
        // entry, whose broadCode is empty.
        final AutoCastMap dataMap = dataMapList.get(position);

        // Selection is shown only by swapping the background drawable, so the callback must notify
        // this row after changing the flag.
        if(dataMap.getBoolean("selected")){
            viewHolder.broadcastBack.setImageResource(R.drawable.broadcast_back_active);
        }else{
            viewHolder.broadcastBack.setImageResource(R.drawable.broadcast_back_default);
        }

        viewHolder.broadcast.setText(dataMap.getString("title"));

        // Both the image and the text forward the same call, so the whole cell is tappable;
        // position is the one captured when the row was bound.
        viewHolder.broadcastBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterClickCallBack.goSelected(dataMap.getString("broadCode"),position);

            }
        });
        viewHolder.broadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterClickCallBack.goSelected(dataMap.getString("broadCode"),position);
            }
        });

    }
}
