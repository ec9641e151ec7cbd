/*
 * Binds the review list that ReviewActivity owns. Position 0 is a header view holding the brand
 * image, the score breakdown, the total count and the toolbar; every later position is one review.
 * getItemViewType chooses the type by position alone. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder reads the AutoCastMap at that position. The header's back and
 * write-review buttons call ReviewActivity.AdapterClickCallBack, so navigation stays in the
 * activity.
 */
package com.renrilia.android.tvfood.review;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

/**
 * Review Adapter
 * */
public class ReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Caches the views of one review row at creation, so binding a recycled row does not repeat
     * the findViewById lookups.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mParentView;

        private CircularImageView profileImage;
        private ImageView reviewImageView;
        private TextView nickNameView;
        private TextView dateView;
        private TextView ratingPoint;
        private TextView reviewView;
        private RatingBar starRating;

        public DataViewHolder(View v) {
            super(v);
            mParentView = (ViewGroup) v;

            profileImage = mParentView.findViewById(R.id.profileImage);
            reviewImageView = mParentView.findViewById(R.id.reviewImageView);
            nickNameView = mParentView.findViewById(R.id.nickNameView);
            dateView = mParentView.findViewById(R.id.dateView);
            ratingPoint = mParentView.findViewById(R.id.ratingPoint);
            reviewView = mParentView.findViewById(R.id.reviewView);
            starRating = mParentView.findViewById(R.id.starRating);
        }
    }

    /**
     * Caches the header row's views, including the toolbar controls that bind to the activity
     * callback.
     */
    public static class DataHeaderViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mParentView;

        //Review Header 정보
        //가게 이미지
        private ImageView shopImage;
        //점수
        private TextView ratingPoint;
        //맛 점수
        private TextView tasteView;
        //서비스 점수
        private TextView serviceView;
        //분위기 점수
        private TextView moodView;
        //가격 점수
        private TextView priceView;
        //Review Count
        private TextView reviewTotalCntView;
        //Star Rating Bar
        private RatingBar starRating;
        //Toolbar
        private ConstraintLayout toolbar_arrowLayout;
        //타이틀
        private TextView toolbar_title;
        //Review 등록버튼
        private TextView toolbar_textMenu;

        public DataHeaderViewHolder(View v) {
            super(v);
            mParentView = (ViewGroup) v;

            shopImage = mParentView.findViewById(R.id.shopImage);
            ratingPoint = mParentView.findViewById(R.id.ratingPoint);
            tasteView = mParentView.findViewById(R.id.tasteView);
            serviceView = mParentView.findViewById(R.id.serviceView);
            moodView = mParentView.findViewById(R.id.moodView);
            priceView = mParentView.findViewById(R.id.priceView);
            reviewTotalCntView = mParentView.findViewById(R.id.reviewTotalCntView);
            starRating = mParentView.findViewById(R.id.starRating);
            toolbar_arrowLayout = mParentView.findViewById(R.id.toolbar_arrowLayout);
            toolbar_title = mParentView.findViewById(R.id.toolbar_title);
            toolbar_textMenu = mParentView.findViewById(R.id.toolbar_textMenu);
        }
    }

    /**
     * Receives the back and review-save clicks from the header toolbar.
     */
    private ReviewActivity.AdapterClickCallBack mAdapterClickCallBack;
    /**
     * The activity's own list reference, so rows the activity appends appear once it calls
     * notifyDataSetChanged.
     */
    private ArrayList<AutoCastMap> dataMapList;
    /**
     * Used only to read the string resource that formats the total review count.
     */
    private Activity activity;
    private RequestManager glide;

    public ReviewListAdapter(Activity activity, RequestManager glide, ArrayList<AutoCastMap> dataMapList, ReviewActivity.AdapterClickCallBack mAdapterClickCallBack) {
        this.dataMapList = dataMapList;
        this.activity = activity;
        this.mAdapterClickCallBack = mAdapterClickCallBack;
        this.glide = glide;
    }

    @Override
    public int getItemCount() {

        // The count includes the header row; after ReviewActivity.refresh clears the list it is 0
        // until the first page returns.
        return dataMapList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Type 0 means header and type 1 means review. Because the choice depends only on
        // position, index 0 of the list must be the header map.
        if(position == 0) {
            return 0;
        }else {
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType == 0) {
            //Review Header Inflate
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_review_header, parent, false);
            return new DataHeaderViewHolder(v);
        } else {
            //Review List Inflate
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_review_list, parent, false);
            return new DataViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)  {
        // Both row kinds read their values from the same map type, just with different keys.
        AutoCastMap map = dataMapList.get(position);

        // This check matches getItemViewType, so the cast below always meets a
        // DataHeaderViewHolder.
        if(position == 0) {
            //Header 정보
            DataHeaderViewHolder headerHolder = (DataHeaderViewHolder) holder;
            //타이틀
            headerHolder.toolbar_title.setText(map.getString("brNm"));
            //back
            headerHolder.toolbar_arrowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapterClickCallBack.back();
                }
            });
            //Review Save
            headerHolder.toolbar_textMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapterClickCallBack.goReviewSave();
                }
            });
            //Shop Image
            glide.load(map.getString("thmImgUrl")).into(headerHolder.shopImage);
            //Total Point
            headerHolder.ratingPoint.setText(map.getString("brScr"));
            //Total Rating
            headerHolder.starRating.setRating(map.getFloat("brScr") / 2);
            //맛 점수
            headerHolder.tasteView.setText(map.getString("ttScr"));
            //서비스 점수
            headerHolder.serviceView.setText(map.getString("svScr"));
            //분위기 점수
            headerHolder.moodView.setText(map.getString("mdScr"));
            //가격 점수
            headerHolder.priceView.setText(map.getString("pcScr"));
            //Total count
            String titleStr = String.format(activity.getString(R.string.review_totalCnt), map.getString("totCnt"));
            headerHolder.reviewTotalCntView.setText(titleStr);
        }
        else {
            //Review List 정보
            DataViewHolder reviewHolder = (DataViewHolder) holder;
            //프로파일 이미지
            if("".equals(map.getString("custImgUrl"))){
                reviewHolder.profileImage.setImageResource(R.drawable.profile_no_img);
            }
            else {
                glide.load(map.getString("custImgUrl")).into(reviewHolder.profileImage);
            }

            //닉네임
            reviewHolder.nickNameView.setText(map.getString("nickNm"));
            //등록일시
            String dateTimeStr = "";
            try {
                dateTimeStr = map.getString("regDt");
                // The first eight characters are read as 4 year digits, 2 month digits and 2 day
                // digits, each followed by a Korean unit. If regDt is shorter, substring throws
                // and the raw regDt value stays in dateTimeStr. If reading regDt itself fails, the
                // date is left empty.
                dateTimeStr = dateTimeStr.substring(0,4) + "년" + dateTimeStr.substring(4,6) + "월" + dateTimeStr.substring(6,8) + "일";
            }
            catch (Exception e) {

            }

            reviewHolder.dateView.setText(dateTimeStr);
            //Review 본문
            reviewHolder.reviewView.setText(map.getString("cmtCtnt"));
            //Rating Star
            reviewHolder.starRating.setRating(map.getFloat("brScr")/2);
            //Rating Point
            reviewHolder.ratingPoint.setText(map.getString("brScr"));
            //Review 이미지
            if("".equals(map.getString("cmtImgUrl"))){
                // Visibility is set in both branches because a recycled holder may still hold the
                // previous row's state.
                reviewHolder.reviewImageView.setVisibility(View.GONE);
            }
            else {
                reviewHolder.reviewImageView.setVisibility(View.VISIBLE);
                glide.load(map.getString("cmtImgUrl")).into(reviewHolder.reviewImageView);
            }
        }
    }
}
