/*
 * Turns a list of string-keyed row maps into grid rows of two kinds: a row whose "type" is
 * "horizonal" holds a nested horizontal list of sponsor entries, and any other row shows one shop
 * card. getItemViewType picks the kind from the map, ViewHolderFactory supplies the layout and
 * holder for that kind, and onBindViewHolder fills whichever holder it receives. The row list is
 * the caller's own list, so rows the caller appends show up once it calls notifyDataSetChanged.
 * Card image clicks, and the callback given to every nested sponsor adapter, go to the same
 * IAdapterClickCallBack.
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
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.LinearLayoutManagerWithSmoothScroller;
import com.renrilia.android.tvfood.util.AutoCastMap;

import java.util.ArrayList;

public class PopularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Stored as the reference passed in, so every position asked for here must exist in the
     * caller's current list.
     */
    private ArrayList<AutoCastMap> dataMapList;
    private RequestManager glide;
    /**
     * Gets goDetail for card clicks here and is also handed to every nested PopularTopAdapter.
     */
    private IAdapterClickCallBack mAdapterClickCallBack;

    public PopularAdapter(Activity activity, RequestManager glide, ArrayList<AutoCastMap> dataMapList, IAdapterClickCallBack mAdapterClickCallBack) {
        this.dataMapList = dataMapList;
        this.activity = activity;
        this.mAdapterClickCallBack = mAdapterClickCallBack;
        this.glide = glide;
    }

    @Override
    public int getItemCount() {
        return dataMapList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "horizonal" selects the sponsor row kind; a missing or different
        // type, such as "vertical", gives MENU1_VERTICAL_VIEW.
        if ("horizonal".equals(dataMapList.get(position).getString("type"))) {
            return Constants.MENU1_HORIZONAL_VIEW;
        } else {
            return Constants.MENU1_VERTICAL_VIEW;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType chooses both the layout to inflate and the holder
        // built around it, so the two stay matched.
        int layoutId = ViewHolderFactory.getItemLayoutId(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return ViewHolderFactory.getViewHolder(viewType, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The branch is chosen by holder class, not by view type, so the holder ViewHolderFactory
        // makes for each kind decides which binding runs.
        if (holder instanceof HorizonalViewHolder) {
            final AutoCastMap dataMap = dataMapList.get(position);

            ArrayList<AutoCastMap> sponsorList = new ArrayList<>();

            // Without a "sponsor" entry the nested list binds to an empty list and shows no items.
            if(dataMap.get("sponsor")!=null){
                sponsorList = (ArrayList<AutoCastMap>) dataMap.get("sponsor");
            }


            HorizonalViewHolder horizonalViewHolder = (HorizonalViewHolder) holder;

            // A new layout manager and PopularTopAdapter are set on every bind, so a recycled
            // holder never keeps the sponsors of the row it showed before.
            LinearLayoutManagerWithSmoothScroller layoutManager = new
                    LinearLayoutManagerWithSmoothScroller(activity, RecyclerView.HORIZONTAL, false);
            horizonalViewHolder.topRecyclerView.setHasFixedSize(true);
            horizonalViewHolder.topRecyclerView.setLayoutManager(layoutManager);

            PopularTopAdapter popularTopAdapter = new PopularTopAdapter(activity, glide, sponsorList, mAdapterClickCallBack);
            horizonalViewHolder.topRecyclerView.setAdapter(popularTopAdapter);


        } else {
            final AutoCastMap dataMap = dataMapList.get(position);

            final VerticalViewHolder verticalViewHolder = (VerticalViewHolder) holder;

            // dispTitle true shows the section header; when false, "gone" removes the header and
            // its space, and any other value keeps its space but hides it.
            if(!dataMap.getBoolean("dispTitle")){

                // 헤더 라인 안보여야 할때
                if("gone".equals(dataMap.getString("dispTitleVisible"))){
                    verticalViewHolder.bottomHeadTitle.setVisibility(View.GONE);
                }else{
                    verticalViewHolder.bottomHeadTitle.setVisibility(View.INVISIBLE);
                }

            }else{
                verticalViewHolder.bottomHeadTitle.setVisibility(View.VISIBLE);
            }

            verticalViewHolder.bottomHeadTitle.setText(dataMap.getString("dataTitle"));

            // The shop code and coordinates are read into final locals, so the listener opens the
            // row this holder was bound for even after the holder is rebound.
            glide.load(dataMap.getString("thmImgUrl")).into(verticalViewHolder.shopImage);
            final String brCd = dataMap.getString("brCd");
            final String lati =  dataMap.getString("lati");
            final String longti = dataMap.getString("longti");
            verticalViewHolder.shopImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAdapterClickCallBack.goDetail(brCd,lati,longti);
                }
            });

            verticalViewHolder.shopTitle.setText(dataMap.getString("brNm"));
            verticalViewHolder.address.setText(dataMap.getString("addr"));
            verticalViewHolder.category.setText(dataMap.getString("induNm"));
            // dstc is stored as a decimal string, so a distance of 1.5 shows as "1.5km".
            verticalViewHolder.distance.setText(dataMap.getString("dstc")+"km");
            verticalViewHolder.review.setText(dataMap.getString("cmtCnt"));
            verticalViewHolder.bookmark.setText(dataMap.getString("scpCnt"));
            verticalViewHolder.ratingStar.setText(dataMap.getString("brGrd"));

            //방송타이틀 추가
            if("".equals(dataMap.getString("broadNm"))){
                // An empty broadcast name hides the label; otherwise it is shown and set, so a
                // recycled card never keeps an older label.
                verticalViewHolder.tvTitle.setVisibility(View.GONE);
            }else{
                verticalViewHolder.tvTitle.setVisibility(View.VISIBLE);
                verticalViewHolder.tvTitle.setText(dataMap.getString("broadNm"));
            }

        }
    }

    /**
     * The item root is cast to ViewGroup, so the sponsor layout's root must be a ViewGroup
     * containing topRecyclerView.
     */
    public static class HorizonalViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup mParentView;
        private RecyclerView topRecyclerView;


        public HorizonalViewHolder(View itemView) {
            super(itemView);
            mParentView = (ViewGroup) itemView;
            topRecyclerView = mParentView.findViewById(R.id.topRecyclerView);

        }
    }

    /**
     * Every card view is looked up once when the holder is made, so binding only sets text,
     * visibility, the image and the click listener.
     */
    public static class VerticalViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup mParentView;
        private TextView bottomHeadTitle;

        private TextView shopTitle;
        private TextView tvTitle;
        private TextView address;
        private TextView category;
        private TextView distance;
        private TextView review;
        private TextView ratingStar;
        private TextView bookmark;
        private ImageView shopImage;

        public VerticalViewHolder(View itemView) {
            super(itemView);
            mParentView = (ViewGroup) itemView;
            bottomHeadTitle = mParentView.findViewById(R.id.bottomHeadTitle);
            tvTitle = mParentView.findViewById(R.id.tvTitle);
            shopTitle = mParentView.findViewById(R.id.shopTitle);
            address = mParentView.findViewById(R.id.address);
            category = mParentView.findViewById(R.id.category);
            distance = mParentView.findViewById(R.id.distance);
            ratingStar = mParentView.findViewById(R.id.ratingStar);
            review = mParentView.findViewById(R.id.review);
            bookmark = mParentView.findViewById(R.id.bookmark);
            shopImage = mParentView.findViewById(R.id.shopImage);
        }
    }
}
