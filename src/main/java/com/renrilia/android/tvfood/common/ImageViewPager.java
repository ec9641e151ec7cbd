/*
 * Full-screen activity that pages through the images passed in the "file_list" extra, starting at
 * the "sel_idx" position. When there is more than one image, the toolbar shows an "n / total"
 * counter that updates on each page change, and tapping the toolbar closes the screen.
 * ImageAdapter inflates one zoomable PhotoView page for each map in fileList and loads its
 * "mnImgUrl" with Glide. Where "imgSrcUrl" is set, a source label opens that address in a viewer
 * through ACTION_VIEW.
 */
package com.renrilia.android.tvfood.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageViewPager extends BaseActivity {
	Toolbar toolbar;
	TextView toolbar_fileCnt;

	private ArrayList<AutoCastMap> fileList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewpager);

		// 상태바 투명처리
		StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.toolbar));

		Intent intent = getIntent();
		// If the extra is missing, fileList is null and the size check below throws.
		fileList = (ArrayList<AutoCastMap>) intent.getSerializableExtra("file_list");
		// Falls back to the first image when no index is passed.
		int selectPosition = intent.getIntExtra("sel_idx",0);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		toolbar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					finish();
			}
		});

		toolbar_fileCnt = toolbar.findViewById(R.id.toolbar_fileCnt);

		// The position is zero-based, so selectPosition 2 of 5 images shows "3 / 5". With a single
		// image the counter is hidden.
		if(fileList.size() > 1){
			String fileCnt = (selectPosition+1) + " / " + fileList.size();
			toolbar_fileCnt.setText(fileCnt);
		}
		else {
			toolbar_fileCnt.setVisibility(View.GONE);
		}

		ViewPagerFixed mPager = findViewById(R.id.image_pager);

		mPager.setAdapter(new ImageAdapter(ImageViewPager.this));

		// The listener is added after the initial page is set, so the first counter text comes
		// from the code above.
		mPager.setCurrentItem(selectPosition);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				String fileCnt = (position+1) + " / " + fileList.size();
				toolbar_fileCnt.setText(fileCnt);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private class ImageAdapter extends PagerAdapter{


		private LayoutInflater inflater;

		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned for this position.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.viewholder_image_detail, view, false);
			PhotoView imageView = imageLayout.findViewById(R.id.iv_photo);

			try {
				// AutoCastMap is assigned to a HashMap here, so each entry is read through plain
				// map lookups.
				final HashMap imageMap = fileList.get(position);

				TextView sourceLink = imageLayout.findViewById(R.id.sourceLink);
				// An entry with no source URL, or an empty one, hides the label.
				if(imageMap.get("imgSrcUrl") == null || "".equals(imageMap.get("imgSrcUrl").toString())){
					sourceLink.setVisibility(View.GONE);
					sourceLink.setText("");
				}
				else{
					// The source name is shown in brackets, and the fixed Korean label is used
					// when "imgSrc" is absent.
					String txtSource = (imageMap.get("imgSrc") == null)? "[이미지출처]" : "[" + imageMap.get("imgSrc").toString() + "]";
					sourceLink.setVisibility(View.VISIBLE);
					sourceLink.setText(txtSource);
					sourceLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = imageMap.get("imgSrcUrl").toString();
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							ImageViewPager.this.startActivity(i);
						}
					});
				}

				// The value is cast to String. A non-String value throws ClassCastException, which
				// is caught below, and the page is then shown without an image.
				if(imageMap.get("mnImgUrl") != null && !"".equals((String) imageMap.get("mnImgUrl"))){
					Glide.with(ImageViewPager.this).load(imageMap.get("mnImgUrl")).into(imageView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The page is added to the container even when reading the map failed, so every
			// position still has a view.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view is its own key object, which matches what instantiateItem returns.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState above has nothing to restore.
			return null;
		}

	}

}
