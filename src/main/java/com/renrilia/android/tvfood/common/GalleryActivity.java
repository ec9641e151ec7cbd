/*
 * Queries MediaStore once in onCreate for every image path and album name, newest first, and keeps
 * them in imageList. One 3-column grid is switched between the album adapter, fed by grouping that
 * list, and a PhotoAdapter with one album's images. The album callback calls showPhotos, back from
 * the photo view returns to the albums through showAlbums, and isAlbumView records which view is
 * shown.
 */
package com.renrilia.android.tvfood.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Picker for Constants.ACTION_PICK: the albums of the device's images, then the photos of the
 * chosen album. A tapped photo is returned as extra "single_path" with RESULT_OK.
 */
public class GalleryActivity extends BaseActivity {

    /**
     * Given to the album adapter so that choosing an album opens its photos.
     */
    public interface AdapterClickCallBack {
        void goAlbum(String albumName);
    }

    /**
     * Serves both views: for an image, sdcardPath and albumName; for an album, the cover path, the
     * name and picCnt.
     */
    public static class GalleryBean {
        public String sdcardPath;
        public String albumName;
        public int picCnt;
        public boolean isSeleted;
    }

    /**
     * These fields are filled by setContentView(..., true) through ViewMapper and are null before
     * that call.
     */
    @DeclareView(id = R.id.toolbar_arrowLayout)
    ConstraintLayout toolbar_arrowLayout;
    @DeclareView(id = R.id.toolbar_title)
    TextView toolbar_title;
    @DeclareView(id = R.id.galleryRecyclerView)
    RecyclerView galleryRecyclerView;

    // 기기의 모든 이미지 (최근 것부터)
    private ArrayList<GalleryBean> imageList = new ArrayList<GalleryBean>();
    private GalleryAlbumAdapter albumAdapter;
    /**
     * True while the album grid is shown; onBackPressed uses it to choose between closing and
     * returning to the albums.
     */
    private boolean isAlbumView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any of the @DeclareView fields is used.
        setContentView(R.layout.activity_gallery, true);

        toolbar_arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        galleryRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        albumAdapter = new GalleryAlbumAdapter(this, Glide.with(this), new AdapterClickCallBack() {
            @Override
            public void goAlbum(String albumName) {
                showPhotos(albumName);
            }
        }, Utils.getWantWidthOfScreen(this, 0, 3));

        // Column 0 is the file path and column 1 the album name, in the projection's order, which
        // the reads below rely on; sorting by DATE_ADDED descending puts the newest image first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves imageList empty, so an empty album grid is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GalleryBean bean = new GalleryBean();
                bean.sdcardPath = cursor.getString(0);
                bean.albumName = cursor.getString(1);
                imageList.add(bean);
            }
            cursor.close();
        }

        showAlbums();
    }

    /**
     * Groups imageList in one pass; LinkedHashMap keeps first-seen order, and since images come
     * newest first each album's cover is its newest image and albums are ordered by their newest
     * image. Example: A1 and A2 in Camera and B1 in Screenshots, in that order, give Camera (cover
     * A1, count 2) and then Screenshots (B1, 1).
     */
    private void showAlbums() {
        // 앨범별 사진 수, 표지는 가장 최근 사진
        LinkedHashMap<String, GalleryBean> albums = new LinkedHashMap<String, GalleryBean>();
        for (GalleryBean image : imageList) {
            GalleryBean album = albums.get(image.albumName);
            if (album == null) {
                album = new GalleryBean();
                album.albumName = image.albumName;
                album.sdcardPath = image.sdcardPath;
                albums.put(image.albumName, album);
            }
            album.picCnt++;
        }
        // Rebuilt from imageList each time the album view is shown again.
        isAlbumView = true;
        toolbar_title.setText(R.string.comm_galleryPicture);
        albumAdapter.addAll(new ArrayList<GalleryBean>(albums.values()));
        galleryRecyclerView.setAdapter(albumAdapter);
    }

    // 선택한 앨범의 사진 목록
    private void showPhotos(String albumName) {
        // TextUtils.equals treats two nulls as equal, so images without an album name are listed
        // together when the name passed is null.
        ArrayList<GalleryBean> photos = new ArrayList<GalleryBean>();
        for (GalleryBean image : imageList) {
            if (TextUtils.equals(albumName, image.albumName)) photos.add(image);
        }
        isAlbumView = false;
        toolbar_title.setText(albumName);
        galleryRecyclerView.setAdapter(new PhotoAdapter(photos));
    }

    @Override
    public void onBackPressed() {
        // From the photo view back returns to the albums; only the album view closes the activity.
        if (isAlbumView) {
            super.onBackPressed();
        } else {
            showAlbums();
        }
    }

    /**
     * Reuses the gallery cell layout, hiding its check mark and album label.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<GalleryBean> data;

        PhotoAdapter(ArrayList<GalleryBean> data) {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_gallery, parent, false);
            view.findViewById(R.id.gallery_check).setVisibility(View.GONE);
            view.findViewById(R.id.gallery_albumNameLayout).setVisibility(View.GONE);
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String path = data.get(position).sdcardPath;
            ImageView image = holder.itemView.findViewById(R.id.gallery_image);
            Glide.with(GalleryActivity.this).load("file://" + path).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is returned as extra single_path with RESULT_OK, and the picker
                    // closes.
                    setResult(RESULT_OK, new Intent().putExtra("single_path", path));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
