/*
 * Binds each review row map to a card showing the shop name, address and category, the reviewer
 * nickname, the registration date, the review text, an optional review picture and a star rating.
 * The adapter keeps the list object it is given, so rows that the owner adds or clears show up
 * once the owner calls notifyDataSetChanged. Taps on the shop image and on the edit and delete
 * buttons pass the bound position to the fragment's callback object, which does the navigation or
 * deletion itself.
 */
package com.renrilia.android.tvfood.mypage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.AutoCastMap;

import java.util.ArrayList;

public class MyReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared image loader. Each bind either starts a load into a holder's image views or clears
     * the shop image.
     */
    private RequestManager glide;
    private MyReviewFragment.AdapterClickCallBack mAdapterClickCallBack;
    /**
     * The same list object the fragment fills. It is not copied here, so its current size is what
     * getItemCount reports.
     */
    private ArrayList<AutoCastMap> dataMapList;
    private Activity activity;

    public MyReviewAdapter(Activity activity, RequestManager glide, ArrayList<AutoCastMap> dataMapList, MyReviewFragment.AdapterClickCallBack callBackListener) {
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
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_myreview, parent, false);
        return new DataViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AutoCastMap dataMap = dataMapList.get(position);
        final DataViewHolder dataHolder = (DataViewHolder) holder;

        // An empty URL cancels this holder's pending load and resets the image to profile_bg.
        // Otherwise a recycled holder keeps, or later receives, the previous row's picture.
        if(!"".equals(dataMap.getString("thmImgUrl"))){
            glide.load(dataMap.getString("thmImgUrl")).into(dataHolder.shopImage);
        }else{
            glide.clear(dataHolder.shopImage);
            dataHolder.shopImage.setImageResource(R.drawable.profile_bg);
        }
        dataHolder.shopImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the position captured at bind time. The callback looks the row up by that
                // index in its own list, which is this same list.
                mAdapterClickCallBack.goDetail(position);
            }
        });

        dataHolder.shopTitle.setText(dataMap.getString("brNm"));
        dataHolder.address.setText(dataMap.getString("addr"));
        dataHolder.category.setText(dataMap.getString("induNm"));

        dataHolder.nickNameView.setText(dataMap.getString("nickNm"));

        String rgDate = "";
        // regDt is cut as yyyyMMdd, so the digits YYYYMMDD become YYYY.MM.DD. If substring throws
        // (for example, on a value shorter than eight characters), the empty catch leaves rgDate
        // as the raw value. If getString itself threw, rgDate stays the empty string.
        try{
            rgDate = dataMap.getString("regDt");
            rgDate = rgDate.substring(0,4)+"."+rgDate.substring(4,6)+"."+rgDate.substring(6,8);
        }catch (Exception e){

        }
        dataHolder.dateView.setText(rgDate);
        dataHolder.reviewView.setText(dataMap.getString("cmtCtnt"));

        // The stored score is halved for the bar, so a brScr of 7 gives setRating(3.5), while the
        // text next to it shows the unhalved 7.
        dataHolder.starRating.setRating(dataMap.getFloat("brScr") / 2);
        dataHolder.ratingPoint.setText(dataMap.getString("brScr"));

        // GONE lets a review without a picture take no space. VISIBLE has to be set again in the
        // other branch, because a recycled holder may have been hidden by an earlier row.
        if("".equals(dataMap.getString("cmtImgUrl"))){
            dataHolder.reviewImageView.setVisibility(View.GONE);
        }else{
            dataHolder.reviewImageView.setVisibility(View.VISIBLE);
            glide.load(dataMap.getString("cmtImgUrl")).into(dataHolder.reviewImageView);
        }

        dataHolder.editBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterClickCallBack.setReviewEdit(position);
            }
        });

        dataHolder.delBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterClickCallBack.setReviewDelete(position);
            }
        });
    }

    public static class DataViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mParentView;

        private ImageView shopImage;
        private ImageView reviewImageView;

        private TextView nickNameView;
        private TextView dateView;

        private TextView ratingPoint;
        private TextView reviewView;

        private TextView shopTitle;
        private TextView address;
        private TextView category;

        private TextView editBt;
        private TextView delBt;

        private RatingBar starRating;

        /**
         * Every child view is looked up once per inflated row, so each bind only sets values. The
         * cast requires the layout root to be a ViewGroup.
         */
        public DataViewHolder(View v) {
            super(v);
            mParentView = (ViewGroup) v;
            shopImage = mParentView.findViewById(R.id.shopImage);
            reviewImageView = mParentView.findViewById(R.id.reviewImageView);
            nickNameView = mParentView.findViewById(R.id.nickNameView);
            dateView = mParentView.findViewById(R.id.dateView);
            ratingPoint = mParentView.findViewById(R.id.ratingPoint);
            reviewView = mParentView.findViewById(R.id.reviewView);
            shopTitle = mParentView.findViewById(R.id.shopTitle);
            address = mParentView.findViewById(R.id.address);
            category = mParentView.findViewById(R.id.category);
            editBt = mParentView.findViewById(R.id.editBt);
            delBt = mParentView.findViewById(R.id.delBt);
            starRating = mParentView.findViewById(R.id.starRating);
        }
    }
}
