/*
 * Shows the detail screen for one restaurant, keyed by the shop code and coordinates passed in the
 * launching intent. Worker threads post the shop details and the bookmark count to the server,
 * then send handler messages. handleMessage, on the UI thread, turns those messages into
 * displayData, a new bookmark count or an alert. The shared globalMsg field carries error text
 * from the threads to the handler. displayData fills phoneNumber, mThmImgUrl and the title view,
 * which the call, review, map and share buttons read later, so they act on empty or default values
 * until the first load finishes.
 */
package com.renrilia.android.tvfood.detail;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.Intro;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.CommAlertMessageBox;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.ImageViewPager;
import com.renrilia.android.tvfood.login.LoginActivity;
import com.renrilia.android.tvfood.review.ReviewActivity;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;
import com.mojise.sdk.interfaces.JobsBannerResponse;
import com.mojise.sdk.views.CappBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestaurantDetailActivity extends BaseActivity {
	//Action
	private String action_page1 = "shop/TV2020.action";
	private String action_page2 = "community/TV1065.action";
	
	//Handler
	private final int HTTP_SUCCESS_getData = 1;
	private final int HTTP_SUCCESS_setScrap= 2;
	private final int DONE_REVIEW= 3;
	private final int EXCEPTION = -1;

	//后继页面带过来的参数
	private String brCd ;		//가게코드
	private String lati ;		//위도
	private String longti ;		//경도
	private String from ;		//Tv푸드에서 카카오 채팅방 메시지 블럭사용자가 들어오는 경우
	/**
	 * Stays "" until displayData receives a non-empty thumbnail URL. goReview passes it on as it
	 * is, and sendKakaotalk falls back to a fixed icon while it is empty.
	 */
	private String mThmImgUrl = "";//가게 대표 이미지 URL
	
	/**
	 * Set by displayData. Until then the call button does nothing, because its click handler
	 * requires a non-empty number.
	 */
	private String phoneNumber = "";	//가게 대표전화

	/**
	 * onCreate sets listeners on these views right after setContentView, so each annotated field
	 * must be bound to its layout id by that point or the click setup fails.
	 */
	@DeclareView(id=R.id.toolbar)
	Toolbar toolbar;
	
	@DeclareView(id=R.id.toolbar_arrowLayout)			ConstraintLayout toolbar_arrowLayout;
	@DeclareView(id=R.id.toolbar_telephoneBtLayout)		ConstraintLayout toolbar_telephoneBtLayout;
	@DeclareView(id=R.id.toolbar_mapBtLayout)			ConstraintLayout toolbar_mapBtLayout;
	@DeclareView(id=R.id.shopImage)						ImageView 		 shopImage;
	@DeclareView(id=R.id.starRating)					RatingBar 		 starRating;
	@DeclareView(id=R.id.ratingPoint)					TextView 		 ratingPoint;
	@DeclareView(id=R.id.shopTitle)						TextView 		 shopTitle;
	@DeclareView(id=R.id.address)						TextView 		 address;
	@DeclareView(id=R.id.distance)						TextView 		 distance;
	@DeclareView(id=R.id.shopInfoLayout)				ConstraintLayout shopInfoLayout;
	@DeclareView(id=R.id.evaluationReview)				TextView 		 evaluationReview;
	@DeclareView(id=R.id.imageCnt)						TextView 		 imageCnt;
	@DeclareView(id=R.id.shopInfoTitleLayout)			ConstraintLayout shopInfoTitleLayout;
	@DeclareView(id=R.id.sales_time)					TextView 		 sales_time;
	@DeclareView(id=R.id.bookmarkBt)					TextView 		 bookmarkBt;
	@DeclareView(id=R.id.bookmarkTitle)					TextView 		 bookmarkTitle;
	@DeclareView(id=R.id.shareCntTitle)					TextView 		 shareCntTitle;
	@DeclareView(id=R.id.shareBtLayout)					ConstraintLayout shareBtLayout;
	@DeclareView(id=R.id.reviewBt)						TextView 		 reviewBt;
	@DeclareView(id=R.id.menuLayout)					ConstraintLayout menuLayout;
	@DeclareView(id=R.id.menuTitleLayout)				ConstraintLayout menuTitleLayout;
	@DeclareView(id=R.id.menu)							TextView 		 menu;
	@DeclareView(id=R.id.shopInfo)						TextView 		 shopInfo;
	@DeclareView(id=R.id.holiday)						TextView 		 holiday;
	@DeclareView(id=R.id.parking)						TextView 		 parking;
	@DeclareView(id=R.id.broadcating)					TextView 		 broadcating;
	@DeclareView(id=R.id.type)							TextView 		 type;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_restaurant_detail, true);

		Utils.setStatusBarColor(RestaurantDetailActivity.this, findViewById(R.id.toolbar), Color.WHITE);

		// Get the restaurant parameters from the intent.
		Intent intent = getIntent();
		brCd   		= intent.getStringExtra("brCd")   == null ? "" : intent.getStringExtra("brCd");  
		lati   		= intent.getStringExtra("lati")   == null ? "" : intent.getStringExtra("lati");
		longti 		= intent.getStringExtra("longti") == null ? "" : intent.getStringExtra("longti");
		// Only the value "kakao" matters, and it is checked in onBackPressed.
		from 		= intent.getStringExtra("from")   != null ? intent.getStringExtra("from") : "";
		
		toolbar_arrowLayout.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		onBackPressed();
	    	}
	    });
		
		// The dial intent opens the dialer with the number filled in rather than placing the call.
		// Any exception from a malformed number is swallowed, so the dialog simply closes.
		toolbar_telephoneBtLayout.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if (phoneNumber != null && phoneNumber.length() > 0) {
		    		ConfirmMessageBox(R.string.restaurant_callConfirm, "", new CommAlertMessageBox.ConfirmClickListener(){
	    	        	@Override
	    	        	public void positiveclickListener(){
	    	        		try{
	    						// For example, a phoneNumber of 0212345678 becomes the URI
	    						// tel:0212345678.
	    						Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
	    						startActivity(phoneIntent);
	    					}catch(Exception e){
	    						//전화번호가 부정확한 경우 예외 발생하나 아무 처리 안함
	    					}
	    	        	}
	    	        	@Override
	    	         	public void negativeClickListener(){
	    	         	}
	    	    	},getString(R.string.restaurant_call),getString(R.string.comm_cnacel));
	    		}
		    	  
	    	}
	    });

		bookmarkBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact value "Y" counts as logged in. Otherwise the user is sent to
				// LoginActivity, and the bookmark is not retried after the login.
				if("Y".equals(AppPreferences.getLogin())) {
					setScrap(brCd);
				} else {
					Intent intent = new Intent(RestaurantDetailActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent); // Login화면으로 이동합니다.
				}
			}
		});

		toolbar_mapBtLayout.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// The map screen gets the coordinates from the launching intent, not the ones in
	    		// the server response. The name is read from the title view, so it is blank if
	    		// tapped before the detail has loaded.
	    		Intent intent = new Intent(RestaurantDetailActivity.this, RestauranMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("lati",		lati);  // 위도
				intent.putExtra("longti",	longti);// 경도
				intent.putExtra("brNm",		shopTitle.getText().toString());// 가게명
				startActivity(intent);
	    	}
	    });
		
		reviewBt.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		goReview(brCd);
	    	}
	    });
		
		shareBtLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sendKakaotalk(); //카카오톡 메시지를 보냅니다.
			}
		});
		// First load of the detail. It is repeated from onActivityResult when a review comes back
		// with RESULT_OK.
		getDataDetail(brCd);	    // 오픈서버로부터 가게정보를 요청합니다.
		showBanner();
	}

	//Android Back Button
	@Override
	public void onBackPressed() {
		// When the screen was opened from a Kakao message, Intro is started before finishing, so
		// the user lands in the app rather than leaving it. With CLEAR_TOP, an Intro already in
		// the task has the activities above it cleared.
		if("kakao".equals(from)) {
			startActivity(new Intent(this, Intro.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// DONE_REVIEW doubles as the request code used in goReview. The detail is reloaded only
			// when the review screen returns RESULT_OK, so new comment counts and grades appear.
			case DONE_REVIEW:
				if (resultCode == RESULT_OK) {
					getDataDetail(brCd);
				}
				break;
			default:
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {
			// The progress indicator is dismissed for every message, including unknown codes,
			// before the switch runs.
			stopProgressDialog();
			switch (msg.what) {
			case EXCEPTION:
				// globalMsg was written by the worker thread just before it sent EXCEPTION.
				AlertMessageBox(-99, globalMsg);
				break;
			case HTTP_SUCCESS_getData:
				AutoCastMap map = (AutoCastMap) msg.obj;
				displayData(map);
				break;
			case HTTP_SUCCESS_setScrap:
				AutoCastMap scrapMap    = (AutoCastMap) msg.obj;
				// setScrap stored scrapCnt as an int, and it is read back here as text for the
				// counter.
				bookmarkTitle.setText(scrapMap.getString("scrapCnt"));
				AlertMessageBox(R.string.restaurant_bookmarkSave, globalMsg);
				break;
			default:
				break;
			}
			// Cleared after each message so an old error text is not shown again by a later alert.
			globalMsg = "";
		} catch(Exception ex) {
			// Failures during display are only logged, so the screen may be left partly filled.
			ex.printStackTrace();
		}
	}

	/**
	 * Runs the request off the main thread, because getPostStream blocks. The location sent is the
	 * user's current position from AppPreferences, not the shop coordinates from the intent, so
	 * the server's dstc value is the distance from the user.
	 */
	private void getDataDetail(final String brCd) {
		Thread detailThread = new Thread() {
			public void run() {
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("brCd", brCd);
					param.put("lati", AppPreferences.getLatPoint());
					param.put("longti", AppPreferences.getLngPoint());

					String response = HttpConnection.getPostStream(param, action_page1);

					JSONObject jobj = new JSONObject(response);
					AutoCastMap map = new AutoCastMap();

					ArrayList<AutoCastMap> broadList = new ArrayList<AutoCastMap>();
					ArrayList<AutoCastMap> imgList = new ArrayList<AutoCastMap>();

					// The result code is compared case-insensitively with the OK constant. Any
					// other code shows the server's message through the EXCEPTION path.
					if (jobj.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
						JSONObject result = jobj.getJSONObject(Constants.JSON_RESULT);

						// getString throws when a key is missing, so one absent field sends the
						// whole load to the catch block and no part of the screen is filled.
						map.putParam("phNo", result.getString("phNo"));//대표전화   ← 가게번호 
						map.putParam("brRegTyp", result.getString("brRegTyp"));//사업자유형   ← 법인구분
						map.putParam("cmtCnt", result.getString("cmtCnt"));//코멘트수
						map.putParam("visitCnt", result.getString("visitCnt"));//방문수
						map.putParam("brNm", result.getString("brNm"));//가게명   ← 가게명
						map.putParam("custNm", result.getString("custNm"));//사장자명
						map.putParam("repMenu", result.getString("repMenu"));//대표메뉴  ← 대표메뉴
						map.putParam("addr", result.getString("addr"));//지번(구주소)주소   ← 구주소
						map.putParam("locInfo", result.getString("locInfo"));//오시는길/교통편
						map.putParam("brDscrImg", result.getString("brDscrImg"));//매장이미지
						map.putParam("etcInfo", result.getString("etcInfo"));//매장설명
						map.putParam("brCd", result.getString("brCd"));//매장코드
						map.putParam("broadImg", result.getString("broadImg"));//TV 방송 이미지
						map.putParam("induCd", result.getString("induCd"));//업종코드
						map.putParam("induNm", result.getString("induNm"));//업종명  ← 구분
						map.putParam("scpCnt", result.getString("scpCnt"));//스크랩수   ← 즐겨찾기
						map.putParam("brCtnt", result.getString("brCtnt"));//가게 소개글
						map.putParam("longti", result.getString("longti"));//경도
						map.putParam("lati", result.getString("lati"));//위도
						map.putParam("hdayCtnt", result.getString("hdayCtnt"));//휴일 정보   ← 휴일
						map.putParam("rctChgDt", result.getString("rctChgDt"));//최근변경일자
						map.putParam("brHomeDsp", result.getString("brHomeDsp"));//가게 홈 사용여부
						map.putParam("brStat", result.getString("brStat"));//가게 상태
						map.putParam("dstc", result.getString("dstc"));//내위치에서의 거리 ← 거리 km
						map.putParam("parkInfo", result.getString("parkInfo"));//주차정보
						map.putParam("brGrd", result.getString("brGrd"));//평점
						map.putParam("shgCnt", result.getString("shgCnt"));//공유수   ← 공유
						map.putParam("brHomeUrl", result.getString("brHomeUrl"));//가게 홈 URL
						map.putParam("bizTmCtnt", result.getString("bizTmCtnt"));//영업시간내용  ← 영업시간
						map.putParam("thmImgUrl", result.getString("thmImgUrl"));//main image url
						
						JSONArray jarrayBrod = result.getJSONArray("broadList");
						AutoCastMap mapBrod;
						if(jarrayBrod != null){
							// Each broadcast entry is copied into its own AutoCastMap in server
							// order, which is the order displayData prints them in.
							for (int i = 0; i < jarrayBrod.length(); i++) {
								JSONObject joBrod = jarrayBrod.getJSONObject(i);
	
								mapBrod = new AutoCastMap();
								mapBrod.putParam("broadNm", joBrod.getString("broadNm"));
								mapBrod.putParam("broadCd", joBrod.getString("broadCd"));
								mapBrod.putParam("broadDt", joBrod.getString("broadDt"));
								mapBrod.putParam("broadTs", joBrod.getString("broadTs"));
	
								broadList.add(mapBrod);
							}
						}

						JSONArray jarrayImg = result.getJSONArray("imgList");
						AutoCastMap mapImg;
						if(jarrayImg != null){
							// Each image entry keeps its three URL fields. The list is later
							// passed whole to ImageViewPager as file_list.
							for (int i = 0; i < jarrayImg.length(); i++){
								JSONObject joImg = jarrayImg.getJSONObject(i);
	
								mapImg = new AutoCastMap();
	
								mapImg.putParam("imgSrc", joImg.getString("imgSrc"));
								mapImg.putParam("imgSrcUrl", joImg.getString("imgSrcUrl"));
								mapImg.putParam("mnImgUrl", joImg.getString("mnImgUrl"));
								imgList.add(mapImg);
							}
						}
	
						// The two lists sit in the same map as the text fields, and displayData
						// casts them back to ArrayList<AutoCastMap>.
						map.put("broadList", broadList);
						map.put("imgList", imgList);
						mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_getData, map));
					} else {
						globalMsg = jobj.getString(Constants.JSON_RESULT_MESSAGE);
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				} catch(Exception ex){
					ex.printStackTrace();
					// A fixed text replaces a null exception message so the alert always has
					// something to show.
					if (ex.getMessage() == null) {
						globalMsg = "NULL Exception";
					} else {
						globalMsg = ex.getMessage();
					}
					mHandler.sendEmptyMessage(EXCEPTION);
				}
			}
		};
		detailThread.start();
	}
	
	/**
	 * Same thread and handler pattern as getDataDetail. On success only the new bookmark count,
	 * read from scpCnt, is passed back to the handler.
	 */
	private void setScrap(final String brCd) {
		Thread scrapThread = new Thread() {
			public void run() {
				try {
					HashMap<String, String> param = new HashMap<>();
					param.put("trxGbn", Constants.VALUE_SCRAP);
					param.put("brCd", brCd);
					String response = HttpConnection.getPostStream(param, action_page2);
					JSONObject jobj = new JSONObject(response);
					if (jobj.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
						JSONObject result = jobj.getJSONObject(Constants.JSON_RESULT);
						int scrapCnt =  result.getInt("scpCnt");

						AutoCastMap map = new AutoCastMap();
						map.put("scrapCnt", scrapCnt);
						mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_setScrap, map));
					} else {
						globalMsg = jobj.getString(Constants.JSON_RESULT_MESSAGE);
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				} catch(Exception ex){
					ex.printStackTrace();
					if (ex.getMessage() == null) {
						globalMsg = "NULL Exception";
					} else {
						globalMsg = ex.getMessage();
					}
					mHandler.sendEmptyMessage(EXCEPTION);
				}
			}
		};
		scrapThread.start();
	}

	/**
	 * Called only from handleMessage, so it runs on the UI thread and can touch views directly.
	 */
	private void displayData(AutoCastMap map) {
		//STEP 1 : 가게 대표 전화번호를 보관합니다.
		phoneNumber = map.getString("phNo");
		//STEP 2 : Image
		if(!"".equals(map.getString("thmImgUrl"))){//가게이미지가 있으면 표시하고, 없으면 기본이미지를 디스플레이합니다.
			mThmImgUrl = map.getString("thmImgUrl");
			Glide.with(this).load(map.getString("thmImgUrl")).into(shopImage);
		} else{
			shopImage.setImageResource(R.drawable.profile_bg);
		}
		//STEP 3 : 타이틀글
		starRating.setRating(map.getFloat("brGrd")/2);
		ratingPoint.setText(map.getString("brGrd"));
		shopTitle.setText(map.getString("brNm"));

		Bundle params = new Bundle();
		params.putString("content", map.getString("brNm"));
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Logged each time displayData runs, including the reload after a review.
		firebaseAnalytics.logEvent("가게상세", params);// 파이어베스에서 이벤트 데이터를 전송합니다.

		address.setText(map.getString("addr"));
		// For example, a dstc of 1.2 is shown as 1.2km.
		distance.setText(map.getString("dstc") + "km");
		// The counts are read as ints and turned into text by string concatenation.
		evaluationReview.setText(""+map.getInt("cmtCnt"));
		bookmarkTitle.setText(""+map.getInt("scpCnt"));
		shareCntTitle.setText(""+map.getInt("shgCnt"));
		// Both branches go through Utils.openTime, and an absent value is passed as an empty
		// string.
		if(!"".equals(map.getString("bizTmCtnt"))) {
			sales_time.setText(Utils.openTime(map.getString("bizTmCtnt")));
		} else {
			sales_time.setText(Utils.openTime(""));
		}
		//STEP 4: 가게 기본정보를 디스플레이합니다.
		holiday.setText(map.getString("hdayCtnt"));
		parking.setText(map.getString("parkInfo"));
		type.setText(map.getString("induNm"));

		// Each broadcast becomes a line of the form name time(date), with a newline between
		// entries but not after the last one. For example, two entries give two lines.
		ArrayList<AutoCastMap> broadList = (ArrayList<AutoCastMap>) map.get("broadList");
		String broadingInfo = "";
		if(broadList != null & broadList.size()>0){
			for (int i = 0; i < broadList.size(); i ++){ // 가게와 Broading관련 정보를 디스플레어 합니다.
				AutoCastMap brod = broadList.get(i);
				broadingInfo += brod.getString("broadNm") + " " + brod.getString("broadTs") + "("+
						brod.getString("broadDt")+")";
				if (i < broadList.size() -1){
					broadingInfo = broadingInfo + "\n";
				}
			}
		}
		broadcating.setText(broadingInfo);
		menu.setText(map.getString("repMenu"));
		shopInfo.setText(map.getString("brCtnt"));

		// getDataDetail always stores this list on its success path, so it is present whenever
		// this method runs.
		final ArrayList<AutoCastMap> imgList = (ArrayList<AutoCastMap>) map.get("imgList");
		//STEP 5 : 스토어이미지가 있는 경우 이벤트 리스너에 이미지 뷰어 보기로 이벤트 핸들링합니다.
		if(imgList.size() > 0){
			imageCnt.setVisibility(View.VISIBLE);
			// The counter always starts at the first image. For example, three images show 1 / 3.
			imageCnt.setText("1" + " / " + imgList.size());
			// The viewer opens at index 0 with the full list. A reload replaces this listener with
			// a new one.
			shopImage.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		Intent intent = new Intent(RestaurantDetailActivity.this, ImageViewPager.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("file_list", imgList);
					intent.putExtra("sel_idx", 0);
					startActivity(intent);
		    	}
		    });
		} else{
			imageCnt.setVisibility(View.GONE);
		}
	}
	/*
	 * 후기 화면으로 이동합니다.
	 */
	private void goReview(String brCode){
		// setFlags replaces any flags on the intent rather than adding to them. The review
		// screen's result comes back to onActivityResult under DONE_REVIEW.
		Intent intent = new Intent(RestaurantDetailActivity.this, ReviewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("brCd", brCode);
		intent.putExtra("brNm", shopTitle.getText().toString());
		intent.putExtra("thmImgUrl", mThmImgUrl);
		startActivityForResult(intent, DONE_REVIEW);// 결과는 DONE_REVIEW로 들어옵니다.
	}
	/*
	 * 가게 정보를 카카오톡에 보냅니다.
	 */
	private void sendKakaotalk(){
		// A fixed icon URL is used when the shop has no thumbnail yet, so the feed message always
		// has an image.
		String imgUrl = "";
		if(mThmImgUrl != null  && mThmImgUrl.length() > 0){
			imgUrl = mThmImgUrl;	
		} else {
			imgUrl = "https://cdn.app.example/icon.png";
		}
		// The feed title is "[app name] shop name", and both links open this app's store page. The
		// button also carries execution parameters so the app can reopen this shop. For example,
		// brCd A1, lati 37.5 and longti 127.0 give brCd=A1&lati=37.5&longti=127.0.
		FeedTemplate params = FeedTemplate.newBuilder(ContentObject.newBuilder("[" + getString(R.string.app_name) + "] "+ shopTitle.getText().toString(), //title
		                		imgUrl,
		                LinkObject.newBuilder().setMobileWebUrl("market://details?id=" + this.getPackageName())
		                                       .build())
		                .setDescrption("여기 추천합니다.") //description
		                .build())
		                .addButton(new ButtonObject("맛집확인하기", 
		                                            LinkObject.newBuilder().setMobileWebUrl("market://details?id=" + this.getPackageName())
					                                                       .setAndroidExecutionParams("brCd=" + this.brCd + "&lati="+ lati + "&longti=" + longti)
					                                                       .build()))
		                .build();
			// 임의의 MAP을 만들고 특정정보를 넣어놓습니다. 가게번호와 본인의 고객번호를 넣습니다. 
	    Map<String, String> serverCallbackArgs = new HashMap<String, String>();
	    // These arguments go with the share request, so a share is tied to the shop and the
	    // sender's customer number.
	    serverCallbackArgs.put("brCd", brCd);
	    serverCallbackArgs.put("custNo", AppPreferences.getCustomerNumber());

	    KakaoLinkService.getInstance().sendDefault(this, params, serverCallbackArgs, new ResponseCallback<KakaoLinkResponse>() {
       @Override
       public void onFailure(ErrorResult errorResult) {
            // A failed share is logged and shown to the user with the SDK's error message and
            // code.
            Logger.e(errorResult.toString());
            String message = errorResult.getErrorMessage() + " (error code : " + errorResult.getErrorCode() + ")";
            AlertMessageBox(-99, message);
       }

       // A successful share needs no action on screen.
       @Override
       public void onSuccess(KakaoLinkResponse result) {
       		}
		});
  }
	/*
	 * 배너를 보여 줍니다.
	 */
	private void showBanner() {
		// The banner SDK returns a WebView that is placed inside adBox. Both view callbacks go
		// through runOnUiThread, because views may only be changed on the main thread.
		LinearLayout adBox = findViewById(R.id.adBox);

		CappBanner banner = new CappBanner(this, new JobsBannerResponse() {
			@Override
			public void onShowBannerResult(WebView webView) {
				runOnUiThread(() -> {
					// Old views are removed first, so adBox holds at most one banner.
					adBox.removeAllViews();
					adBox.addView(webView);
				});
			}

			@Override
			public void onCloseBannerResult(WebView webView) {
				runOnUiThread(adBox::removeAllViews);
			}

			// Failure and success results of the banner request are ignored, and the screen works
			// the same either way.
			@Override
			public void processFail(String failMsg) {

			}

			@Override
			public void processSuccess(HashMap<String, String> resultMap) {

			}
		});
		// Starts loading the banner. The result arrives later through the callbacks above.
		banner.startWebView();
	}
}
