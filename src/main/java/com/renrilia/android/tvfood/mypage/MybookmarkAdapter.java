/*
 * Binds shop row maps to cards showing the shop name, address and category, the cmtCnt, scpCnt and
 * brGrd values as text, an optional broadNm title and a checkbox. The checkbox state is kept in
 * each row map under the key selected, not in the view. That way it survives view recycling and
 * anyone holding the same list can read it. Tapping the shop image passes the bound position to
 * the fragment's callback.
 */
package com.renrilia.android.tvfood.mypage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.AutoCastMap;

import java.util.ArrayList;

public class MybookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RequestManager glide;
    private MybookmarkFragment.AdapterClickCallBack mAdapterClickCallBack;
    /**
     * The list object passed in by the fragment. getItemCount reports its size directly.
     */
    private ArrayList<AutoCastMap> dataMapList;
    private Activity activity;

    public MybookmarkAdapter(Activity activity, RequestManager glide, ArrayList<AutoCastMap> dataMapList, MybookmarkFragment.AdapterClickCallBack callBackListener) {
        this.dataMapList = dataMapList;
        this.activity = activity;
        mAdapterClickCallBack = callBackListener;
        this.glide = glide;
    }

    @Override
    public int getItemCount() {
        return dataMapList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_mybookmark, parent, false);
        return new DataViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AutoCastMap dataMap = dataMapList.get(position);
        final DataViewHolder dataHolder = (DataViewHolder) holder;

        // A recycled holder still carries the listener of the item it showed before
        dataHolder.delCheckBox.setOnCheckedChangeListener(null);

        // The old listener was detached just above, so this setChecked cannot write the new row's
        // state into the previous row's map. The checkbox always reflects the map, whether true or
        // false.
        if(dataMap.getBoolean("selected")){
            dataHolder.delCheckBox.setChecked(true);
        }else{
            dataHolder.delCheckBox.setChecked(false);
        }

        dataHolder.delCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes straight into the row map. No notify is needed, since the checkbox
                // already shows the new state.
                dataMap.put("selected", isChecked);
            }
        });

        // The thumbnail is loaded for every row, with no empty-URL branch as the review adapter
        // has.
        glide.load(dataMap.getString("thmImgUrl")).into(dataHolder.shopImage);
        dataHolder.shopImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the position captured at bind time, which the callback uses to index its
                // own list.
                mAdapterClickCallBack.goDetail(position);
            }
        });

        dataHolder.shopTitle.setText(dataMap.getString("brNm"));
        dataHolder.address.setText(dataMap.getString("addr"));
        dataHolder.category.setText(dataMap.getString("induNm"));

        // The count and grade values are shown as the raw strings held in the map.
        dataHolder.review.setText(dataMap.getString("cmtCnt"));
        dataHolder.bookmark.setText(dataMap.getString("scpCnt"));
        dataHolder.ratingStar.setText(dataMap.getString("brGrd"));

        // An empty broadNm hides the title. VISIBLE is set again in the other branch because a
        // recycled holder may have been hidden by an earlier row.
        if("".equals(dataMap.getString("broadNm"))){
            dataHolder.tvTitle.setVisibility(View.GONE);
        }else{
            dataHolder.tvTitle.setVisibility(View.VISIBLE);
            dataHolder.tvTitle.setText(dataMap.getString("broadNm"));
        }
    }

    public static class DataViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mParentView;

        private TextView tvTitle;
        private TextView shopTitle;
        private TextView address;
        private TextView category;

        private TextView ratingStar;
        private TextView review;
        private TextView bookmark;

        private ImageView shopImage;

        private AppCompatCheckBox delCheckBox;

        /**
         * Each child view is looked up once per inflated row. The cast requires the layout root to
         * be a ViewGroup.
         */
        public DataViewHolder(View v) {
            super(v);
            mParentView = (ViewGroup) v;
            tvTitle = mParentView.findViewById(R.id.tvTitle);
            shopTitle = mParentView.findViewById(R.id.shopTitle);
            address = mParentView.findViewById(R.id.address);
            category = mParentView.findViewById(R.id.category);
            ratingStar = mParentView.findViewById(R.id.ratingStar);
            review = mParentView.findViewById(R.id.review);
            bookmark = mParentView.findViewById(R.id.bookmark);
            shopImage = mParentView.findViewById(R.id.shopImage);
            delCheckBox = mParentView.findViewById(R.id.delCheckBox);
        }
    }
}
