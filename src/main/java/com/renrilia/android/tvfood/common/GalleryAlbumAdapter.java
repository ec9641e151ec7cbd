/*
 * Binds a list of album entries to gallery cells, showing each album's cover image, its name and
 * its picture count. A tap on the cover is passed to the callback by album name. addAll replaces
 * the whole list and redraws, and getSelected returns the entries whose isSeleted flag is set.
 * Each holder that is created is also appended to mHolderList.
 */
package com.renrilia.android.tvfood.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.GalleryActivity.AdapterClickCallBack;
import com.renrilia.android.tvfood.common.GalleryActivity.GalleryBean;

import java.util.ArrayList;

/**
 * RecyclerView(갤러리화면 앨범 리스트보기) - 아답터
 */


public class GalleryAlbumAdapter extends RecyclerView.Adapter<GalleryAlbumAdapter.GalleryViewHolder> {

    private Activity activity;
    private int image_Width;
    private RequestManager glide;
    private ArrayList<GalleryBean> data = new ArrayList<GalleryBean>();
    private ArrayList<GalleryViewHolder> mHolderList = new ArrayList<GalleryViewHolder>();

    private AdapterClickCallBack mAdapterClickCallBack;

    public GalleryAlbumAdapter(Activity activity, RequestManager glide, AdapterClickCallBack adapterClickCallBack, int image_Width) {
        this.activity = activity;
        this.mAdapterClickCallBack = adapterClickCallBack;
        this.image_Width = image_Width;
        this.glide = glide;
    }

    // 선택된 항목 추출
    public ArrayList<GalleryBean> getSelected() {
        // Keeps the order of data, and is empty when nothing is flagged.
        ArrayList<GalleryBean> resultList = new ArrayList<GalleryBean>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSeleted)
                resultList.add(data.get(i));
        }
        return resultList;
    }

    public void addAll(ArrayList<GalleryBean> imgBeanList) {
        // The list is cleared before copying, so the new list replaces the old one instead of
        // adding to it. If imgBeanList is null, addAll throws after the clear. The exception is
        // caught, data is left empty, and the refresh below still runs.
        try {
            data.clear();
            data.addAll(imgBeanList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }


    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_gallery, parent, false);
        GalleryViewHolder holder = new GalleryViewHolder(activity, view);
        mHolderList.add(holder);
        return holder;
    }


    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        final GalleryBean dataObj = data.get(position);
        // Set on every bind so that a recycled holder always shows the album layout, with the
        // check box hidden.
        holder.gallery_check.setVisibility(View.GONE);
        holder.gallery_albumNameLayout.setVisibility(View.VISIBLE);

        holder.gallery_albumName.setText(dataObj.albumName);
        // The count is shown in brackets, for example picCnt 12 becomes "(12)".
        holder.gallery_albumCnt.setText("("+dataObj.picCnt+")");

        // 이미지 읽어오기
        glide
                .load("file://" + data.get(position).sdcardPath).into(holder.gallery_image);

        // 이미지 클릭시 동작
        holder.gallery_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dataObj is final and captured per bind, so a tap reports the album bound to that
                // holder. Binding the holder again replaces the listener.
                mAdapterClickCallBack.goAlbum(dataObj.albumName);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mParentView;


        private ImageView gallery_image;
        private AppCompatCheckBox gallery_check;
        // 앨범일 경우 outline
        private ConstraintLayout gallery_albumNameLayout;
        private TextView gallery_albumName;
        private TextView gallery_albumCnt;


        public GalleryViewHolder(Activity activity, View view) {
            super(view);
            // The inflated root is cast to ViewGroup, so the viewholder_gallery root must be a
            // ViewGroup or this throws ClassCastException.
            mParentView = (ViewGroup) view;

            gallery_image = mParentView.findViewById(R.id.gallery_image);
            gallery_check = mParentView.findViewById(R.id.gallery_check);
            gallery_albumNameLayout = mParentView.findViewById(R.id.gallery_albumNameLayout);
            gallery_albumName = mParentView.findViewById(R.id.gallery_albumName);
            gallery_albumCnt = mParentView.findViewById(R.id.gallery_albumCnt);

        }
    }

}
