/*
 * Shows one brand's reviews in a RecyclerView: a header row with the brand's average scores,
 * followed by review rows that load page by page from the server. getData runs the HTTP request on
 * a worker thread and posts the parsed rows to mHandler. handleMessage appends those rows to the
 * dataList shared with ReviewListAdapter and refreshes the list. A scroll listener asks for the
 * next page using mLastSeqNo as the cursor. Coming back from ReviewSaveActivity with RESULT_OK
 * clears the list and reloads it from the first page.
 */
package com.renrilia.android.tvfood.review;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.LinearLayoutManagerWithSmoothScroller;
import com.renrilia.android.tvfood.login.LoginActivity;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Review 목록 Activity
 */
public class ReviewActivity extends BaseActivity {
	//URL
	private String action_page1 = "community/TV1070.action";
	//message what
	private final int HTTP_SUCCESS_getData 		= 1;
	/**
	 * Used as the request code for startActivityForResult and matched in onActivityResult, not as
	 * a handler message.
	 */
	private final int REVIEW_SAVED 				= 2;
	private final int EXCEPTION					= -1;

	/**
	 * Holds the same dataList instance, so every change to dataList must be followed by a notify
	 * call on this adapter.
	 */
	private ReviewListAdapter adapter;

	@DeclareView(id=R.id.reviewRecyclerView) RecyclerView reviewRecyclerView;
	/**
	 * Index 0 holds the header map once the first page has loaded; review maps follow in server
	 * order.
	 */
	private ArrayList<AutoCastMap> dataList;

	//브랜드코드
	private String mBrCd = "";
	/**
	 * Taken from the launching Intent and copied into the header map, because the server header
	 * data here carries only scores and the total count.
	 */
	private String thmImgUrl = "";
	private String brNm = "";
	//시퀀스번호
	private String mLastSeqNo = "";
	//마지막 아이템 표시 여부
	private boolean lastItemVisibleFlag = false;
	// True from a page request until handleMessage gets its answer, so the same page is not asked twice
	private boolean isLoading = false;
	//전체 글수
	private int totalListNum = 0;
	//등록여부
	private boolean isSavedReview = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review, true);
		Utils.setStatusBarColor(this, findViewById(R.id.fake_statusbar_view), Color.TRANSPARENT);

		Intent intent = getIntent();
		// Missing extras become "" so neither the request map nor the header row ever holds null.
		mBrCd = (intent.getStringExtra("brCd") == null) ? "" : intent.getStringExtra("brCd");
		thmImgUrl = (intent.getStringExtra("thmImgUrl") == null) ? "" : intent.getStringExtra("thmImgUrl");
		brNm = (intent.getStringExtra("brNm") == null) ? "" : intent.getStringExtra("brNm");

		dataList = new ArrayList<>();

		// Used both for layout and by onScrolled to work out whether the last row is on screen.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(this
				, LinearLayoutManager.VERTICAL, false);

		reviewRecyclerView.setHasFixedSize(true);
		reviewRecyclerView.setLayoutManager(linearLayoutManager);

		// The Glide request manager is tied to this activity's lifecycle and is shared by every
		// row the adapter binds.
		RequestManager glide = Glide.with(this);
		adapter = new ReviewListAdapter(this, glide, dataList, mAdapterClickCallBack);
		reviewRecyclerView.setAdapter(adapter);
		reviewRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			//onScrollStateChanged() 이용
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				// newState는 현재 recyclerView 의 상태를 의미
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// The next page loads only once scrolling stops at the bottom. dataList also
					// counts the header row, so size() > 1 means at least one review is loaded and
					// mLastSeqNo holds the cursor for the next page. No request starts while one is running.
					if (!isLoading && lastItemVisibleFlag && totalListNum > dataList.size() - 1 && dataList.size() > 1) {
						getData(mLastSeqNo);
					}
				}
			}

			//그리고 onScrolled() 이용하여 이동 좌표가 아래로 이동이면서 마지막 완전히 아이템이 보여 졌으면 중복 호출을 막기 위하여 값을 true 변경
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				// dy는 세로 방향 스크롤 드래그 값
				if (dy > 0) {
					int visibleItemCount = linearLayoutManager.getChildCount();
					int totalItemCount = linearLayoutManager.getItemCount();
					int pastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

					// Example: first visible position 7 with 4 visible children and 11 items gives
					// 7 + 4 >= 11, so the bottom has been reached.
					lastItemVisibleFlag = (totalItemCount > 0) && (pastVisibleItem + visibleItemCount >= totalItemCount);
				} else {
					//업 스크롤시에는 계속적으로 false 활성화
					lastItemVisibleFlag = false;
				}
			}
		});

		// An empty seqNo makes getData treat this as the first page and build the header row.
		getData("");
	}

	@Override
	public void onBackPressed() {
		// Tells the caller whether a review was saved during this visit, so it can decide whether
		// to reload its own data.
		if(isSavedReview) {
			setResult(RESULT_OK);
		}else {
			setResult(RESULT_CANCELED);
		}

		finish();
		super.onBackPressed();
	}

	// Review 저장 후 돌아오면 재조회
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
			case REVIEW_SAVED:
				// A cancelled save leaves the list as it is.
				if(resultCode == RESULT_OK) {
					isSavedReview = true;
					refresh();
				}
				break;
		}
	}

	@Override
	public void handleMessage(@NonNull Message msg) {

		try {
			// isLoading is cleared below before the switch, so a failed page can be requested
			// again on the next scroll.
			stopProgressDialog();
			// Every message answers a getData request, success or failure.
			isLoading = false;

			switch(msg.what) {
				case EXCEPTION:
					// An empty globalMsg means there is nothing to show, so no alert appears.
					if (!"".equals(globalMsg))
						AlertMessageBox(-99, globalMsg);
					break;
				case HTTP_SUCCESS_getData:
					ArrayList<AutoCastMap> list = (ArrayList<AutoCastMap>)msg.obj;
					// Rows are appended, not replaced, so pages build up after the header; for a
					// first page, msg.obj already begins with the header map.
					dataList.addAll(list);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					break;
			}
			// Cleared after each message so an old error text is not shown with a later failure.
			globalMsg = "";
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	// Review 저장 시 재조회
	private void refresh() {
		// Both the list and the cursor are reset, so getData("") rebuilds the header and the first
		// page from scratch.
		dataList.clear();
		mLastSeqNo = "";

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					getData("");
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	//Review 목록 조회
	private void getData(final String startSeqNo) {
		// Set before the thread starts, so the scroll listener cannot start a second request for
		// the same page.
		isLoading = true;
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> reqPostMap = new HashMap<String, String>();
					// selGbn and custGbn are sent as fixed values on every page request.
					reqPostMap.put("selGbn", "2");
					reqPostMap.put("custGbn", "2");
					reqPostMap.put("brCd", mBrCd);//브랜드코드
					reqPostMap.put("seqNo", startSeqNo);//시작번호
					reqPostMap.put("reqCnt", Constants.DEFAULT_REQUESTS_COUNT);//요청건수

					String returnStr = HttpConnection.getPostStream(reqPostMap, action_page1);

					JSONObject responseJson  = new JSONObject(returnStr);
					AutoCastMap data = new AutoCastMap();
					// This local list holds only this page's rows and hides the field of the same
					// name; the handler merges it into the field.
					ArrayList<AutoCastMap> dataList = new ArrayList<AutoCastMap>();

					if (responseJson.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
						JSONObject responseData = responseJson.getJSONObject(Constants.JSON_RESULT);
						//첫번째 조회시
						if("".equals(startSeqNo)) {
							totalListNum =  responseData.getInt(Constants.JSON_TOTAL_COUNT);
							//총점
							double brScr =  responseData.getDouble("brScr");
							//맛 점수
							double ttScr =  responseData.getDouble("ttScr");
							//서비스 점수
							double svScr =  responseData.getDouble("svScr");
							//분위기 점수
							double mdScr =  responseData.getDouble("mdScr");
							//가격 점수
							double pcScr =  responseData.getDouble("pcScr");

							data.put("brScr", brScr);
							data.put("ttScr", ttScr);
							data.put("svScr", svScr);
							data.put("mdScr", mdScr);
							data.put("pcScr", pcScr);
							data.put("thmImgUrl", thmImgUrl);
							data.put("brNm", brNm);
							data.put("totCnt", totalListNum);
							dataList.add(data);
						}

						JSONArray resultList = responseData.getJSONArray("cmtList");
						if(resultList != null) {
							for (int i = 0; i < resultList.length(); i++) {

								JSONObject obj = resultList.getJSONObject(i);
								AutoCastMap rData = new AutoCastMap();
								//시퀀스번호
								rData.putParam("seqNo", obj.getString("seqNo"));
								rData.putParam("brCd", obj.getString("brCd"));
								rData.putParam("brNm", obj.getString("brNm"));
								rData.putParam("cmtSeqNo", obj.getString("cmtSeqNo"));

								// 맛, 서비스, 분위기, 가격, 총점
								rData.putParam("brScr", obj.getString("brScr"));
								rData.putParam("ttScr", obj.getString("ttScr"));
								rData.putParam("svScr", obj.getString("svScr"));
								rData.putParam("mdScr", obj.getString("mdScr"));
								rData.putParam("pcScr", obj.getString("pcScr"));
								rData.putParam("cmtCtnt", obj.getString("cmtCtnt"));

								//Review 이미지
								rData.putParam("cmtImgUrl", obj.getString("cmtImgUrl"));
								rData.putParam("nickNm", obj.getString("nickNm"));
								//프로파일 이미지
								rData.putParam("custImgUrl", obj.getString("custImgUrl"));
								//업종
								rData.putParam("induNm", obj.getString("induNm"));
								//주소
								rData.putParam("addr", obj.getString("addr"));
								//추천
								rData.putParam("goodCnt", obj.getString("goodCnt"));
								rData.putParam("shgCnt", obj.getString("shgCnt"));
								//등록일시
								rData.putParam("regDt", obj.getString("regDt"));
								//가게 이미지
								rData.putParam("thmImgUrl", obj.getString("thmImgUrl"));

								// The cursor advances with each parsed row, so after the loop it
								// points at this page's last review.
								mLastSeqNo = obj.getString("seqNo");

								dataList.add(rData);
							}
						}

						// A page holding just the header (first page, no reviews) is skipped
						// because the header map has no seqNo.
						if(dataList.size() > 1) {
							//Get Last Seqno
							AutoCastMap map = dataList.get(dataList.size()-1);
							mLastSeqNo = map.getString("seqNo");
						}

						// The page travels to handleMessage as msg.obj.
						mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_getData, dataList));
					}
					else {
						// A non-OK result code shows the server's own message through the
						// EXCEPTION case.
						globalMsg = responseJson.getString(Constants.JSON_RESULT_MESSAGE);
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A fallback text keeps globalMsg non-empty, so handleMessage still raises an
					// alert.
					if (e.getMessage() == null)
						globalMsg = "NULL Exception";
					else
						globalMsg = e.getMessage();

					mHandler.sendEmptyMessage(EXCEPTION);
				}
			}
		}.start();
	}

	// Adapter Click CallBack
	private AdapterClickCallBack mAdapterClickCallBack = new AdapterClickCallBack();
	/**
	 * The header row's toolbar buttons in ReviewListAdapter call into this inner class to reach
	 * the activity.
	 */
	public class AdapterClickCallBack {
		/** Review Save Activity 이동*/
		public void goReviewSave() {
			// Only a stored login flag of "Y" opens the save screen; otherwise the login screen
			// opens instead.
			if("Y".equals(AppPreferences.getLogin())){
				Intent intent = new Intent(ReviewActivity.this, ReviewSaveActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("brCd", mBrCd);
				intent.putExtra("brNm", brNm);
				// The REVIEW_SAVED request code sends a successful save through onActivityResult,
				// which refreshes the list.
				startActivityForResult(intent, REVIEW_SAVED);
			}else{

				// Started without a result, so logging in here never triggers a list refresh.
				Intent intent = new Intent(ReviewActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ReviewActivity.this.startActivity(intent);
			}
		}

		public void back() {
			onBackPressed();
		}
	}
}
