/*
 * Binds each AutoCastMap of sponsorList to one item view: the thumbnail from thmImgUrl through the
 * shared Glide RequestManager, the name from brNm, and a click that passes brCd, lati and longti
 * to the callback. The list is stored by reference, so its owner changes what is shown and must
 * notify the adapter.
 */
package com.renrilia.android.tvfood.tab;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.AutoCastMap;

import java.util.ArrayList;

/**
 * The sponsor items of one strip in the popular list: image and name; a tap opens the detail.
 */
public class PopularTopAdapter extends RecyclerView.Adapter<PopularTopAdapter.TopViewHolder> {

    private RequestManager glide;
    private ArrayList<AutoCastMap> sponsorList;
    private IAdapterClickCallBack mAdapterClickCallBack;

    public PopularTopAdapter(Activity activity, RequestManager glide, ArrayList<AutoCastMap> sponsorList, IAdapterClickCallBack mAdapterClickCallBack) {
        this.glide = glide;
        this.sponsorList = sponsorList;
        this.mAdapterClickCallBack = mAdapterClickCallBack;
    }

    @Override
    public TopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_popular_top_item, parent, false);
        return new TopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopViewHolder holder, int position) {
        // final so the click listener can use it; AutoCastMap.getString gives "" for a missing
        // key, so absent values show as empty text, not null.
        final AutoCastMap dataMap = sponsorList.get(position);

        glide.load(dataMap.getString("thmImgUrl")).into(holder.topImage);
        holder.topTitle.setText(dataMap.getString("brNm"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback must be non-null; it receives the values as strings, "" where a key
                // is absent.
                mAdapterClickCallBack.goDetail(dataMap.getString("brCd"), dataMap.getString("lati"), dataMap.getString("longti"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return sponsorList.size();
    }

    /**
     * Looks up the two views once per holder so each rebind only sets their content.
     */
    public static class TopViewHolder extends RecyclerView.ViewHolder {
        private ImageView topImage;
        private TextView topTitle;

        public TopViewHolder(View itemView) {
            super(itemView);
            topImage = itemView.findViewById(R.id.topImage);
            topTitle = itemView.findViewById(R.id.topTitle);
        }
    }
}
