/*
 * Shows restaurants near a saved position in a two-column grid, nearest first, and loads more
 * pages as the user scrolls to the end. The position comes from one of three places: a live fix
 * from the current-location button, the last known location (read in onResume or when the 10 s
 * timer runs out), or an area picked in FilterLocationActivity. Each source stores latitude and
 * longitude in AppPreferences before getList reads them on a background thread. Results go back
 * through mHandler to handleMessage, which appends them to dataList. refresh and
 * setCurrentLocation clear the list and bump requestGen before a new first page, so answers to
 * older requests are dropped.
 */
package com.renrilia.android.tvfood.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrilia.android.tvfood.BaseFragment;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.CommAlertMessageBox;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.ViewMapper;
import com.renrilia.android.tvfood.config.ConfigActivity;
import com.renrilia.android.tvfood.detail.RestaurantDetailActivity;
import com.renrilia.android.tvfood.filter.FilterLocationActivity;
import com.renrilia.android.tvfood.login.LoginActivity;
import com.renrilia.android.tvfood.mypage.MypageActivity;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the LocationListener for live fixes, and is the callback the adapter uses to
 * open a restaurant's detail screen.
 */
public class DistanceFragment extends BaseFragment implements LocationListener, IAdapterClickCallBack {
    @DeclareView(id = R.id.toolbar) Toolbar toolbar;
    @DeclareView(id = R.id.toolbar_title) TextView toolbar_title;
    @DeclareView(id = R.id.toolbar_moreBtLayout) ConstraintLayout toolbar_moreBtLayout;
    @DeclareView(id = R.id.toolbar_mypageLayout) ConstraintLayout toolbar_mypageLayout;
    @DeclareView(id = R.id.listSwipeRefres) SwipeRefreshLayout listSwipeRefres;
    @DeclareView(id = R.id.listRecyclerView) RecyclerView listRecyclerView;
    @DeclareView(id = R.id.selectedLocationText) TextView selectedLocationText;
    @DeclareView(id = R.id.currentLocationBt) TextView currentLocationBt;
    @DeclareView(id = R.id.choiceLocationBt) TextView choiceLocationBt;
    @DeclareView(id = R.id.dataLayout) ConstraintLayout dataLayout;
    @DeclareView(id = R.id.notFoundLayout) ConstraintLayout notFoundLayout;
    @DeclareView(id = R.id.upBt) ImageView upBt;

    /**
     * The span lookup reads this instance, and the same instance is handed to PopularAdapter. It
     * is only cleared and appended in place, never reassigned.
     */
    private ArrayList<AutoCastMap> dataList;
    private PopularAdapter adapter;
    /**
     * Server action paths passed to HttpConnection.getPostStream: the first is for the restaurant
     * list, the second for turning coordinates into an address.
     */
    private String action_page1 = "shop/TV2010.action";
    private String action_page2 = "etc/TV6200.action";

    /**
     * Codes for mHandler messages. FIND_LOCATION_FROM_NAME is used instead as the request code for
     * the area picker.
     */
    private final int HTTP_SUCCESS_getList = 1;
    private final int HTTP_SUCCESS_getAddressInfo = 2;
    private final int UNKNOWN_LOCATION = 3;
    private final int FIND_LOCATION_FROM_NAME = 4;
    private final int EXCEPTION = -1;

    private LocationManager locationManager;
    private Location location;

    /**
     * Hold only a last known location read in getLocation. Live fixes and chosen areas write
     * straight to AppPreferences.
     */
    private double latitude = 0;
    private double longitude = 0;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1분
    /**
     * Ten-second window for a location. If it runs out first, onFinish drops any live request and
     * falls back to the last known location.
     */
    private CountDownTimer countDownTimer;

    /**
     * Server total from the latest list answer. It is compared with dataList.size() to decide
     * whether another page exists.
     */
    private int totalListNum = 0;
    private int pageIndex = 1;
    /**
     * Set by onScrolled and read when scrolling stops. It is true only after a downward scroll
     * that reaches the last item.
     */
    private boolean lastItemVisibleFlag = false;
    /**
     * Paging cursor. An empty string asks for the first page.
     */
    private String mLastSeqNo = "";
    /**
     * Lets callGetList load only once per location cycle. It is set back to false only by
     * setCurrentLocation.
     */
    private boolean getListDone = false;
    private boolean getLocationDone = false;
    // True while a page request is out, so a second stop at the list end does not ask for the same
    // page again. A reset of the list moves requestGen on, and an older request's answer is dropped.
    private boolean isLoading = false;
    /**
     * Sent as arg1 of each list message and compared in handleMessage.
     */
    private int requestGen = 0;

    public static DistanceFragment newInstance() {
        return new DistanceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_distance, container, false);
        // Fills the @DeclareView fields from the inflated view. It has to run before the toolbar
        // and list fields are touched just below.
        ViewMapper.mapLayout(this, view);
        // 다이얼로그 설정
        setProgressDialog(view.findViewById(R.id.pDialog));
        // 상단 영역
        toolbar_title.setText(R.string.distance_title);
        // 더보기 버튼
        toolbar_moreBtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ConfigActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // 마이페이지 버튼
        toolbar_mypageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comparing the constant with equals means a missing login value counts as logged
                // out.
                if(!"Y".equals(AppPreferences.getLogin())) {
                    Intent intent = new Intent(mActivity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, MypageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // 본문영역
        dataList = new ArrayList<AutoCastMap>();
        // 새로고침 리스너 등록
        listSwipeRefres.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 타이머 등록
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startProgressDialog();
                        refresh();
                        listSwipeRefres.setRefreshing(false);
                    }
                }, 500);
            }
        });
        // RecyclerView
        GridLayoutManager gridManager = new GridLayoutManager(mActivity,2);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A sponsor row ("horizonal") fills both columns and every other item fills one.
                // For example, [sponsor, A, B, C] gives the sponsor its own row, A and B share the
                // second row, and C sits alone on the third.
                if("horizonal".equals(dataList.get(position).getString("type"))) {
                    // 가로
                    return 2;
                } else {
                    // 세로
                    return 1;
                }
            }
        });
        // Item changes are not expected to resize the RecyclerView itself, so layout passes for
        // the view as a whole are skipped.
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setLayoutManager(gridManager);
        // Glide requests are tied to this fragment's lifecycle.
        RequestManager glide = Glide.with(this);
        adapter = new PopularAdapter(mActivity, glide, dataList, this);
        listRecyclerView.setAdapter(adapter);
        // 하단 스크롤
        listRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                // 스크롤이 끝났을때.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The scroll-to-top button shows only while the list is at rest.
                    upBt.setVisibility(View.VISIBLE);
                } else {
                    upBt.setVisibility(View.GONE);
                }

                // Example: totalListNum 45, dataList holding 21 entries (a sponsor row plus 20
                // items), and no request running. getList(mLastSeqNo) then asks for the next page.
                // Note that the sponsor row counts as one entry.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                    // More is requested only while the server total exceeds what is loaded.
                    // mLastSeqNo, the seqNo of the last parsed item, is the paging cursor. A list
                    // of one entry never pages, and none is asked while a page is still loading.
                    if(totalListNum > dataList.size() && dataList.size() > 1 && !isLoading) {
                        getList(mLastSeqNo);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0) {
                    //스크롤 내릴때 dy > 0
                    int visibleItemCount = gridManager.getChildCount();
                    int totalItemCount = gridManager.getItemCount();
                    int firstVisibleItemPosition = gridManager.findFirstVisibleItemPosition();
                    //firstVisibleItemPosition + visibleItemCount >= totalItemCount 이 되면 스크롤이 끝났다는 의미
                    //아이템이 없으면 false
                    lastItemVisibleFlag = totalItemCount > 0 && firstVisibleItemPosition + visibleItemCount >= totalItemCount;
                } else {
                    // An upward scroll, or dy of 0, clears the flag, so stopping after scrolling
                    // up never loads a page.
                    lastItemVisibleFlag = false;
                }
            }
        });

        // 로케이션 영역
        currentLocationBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the 10 s window for the live request. If no fix arrives in time, the
                // timer's fallback takes over.
                countDownTimer.start();
                // 데이터 초기화
                setCurrentLocation();
            }
        });
        choiceLocationBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, FilterLocationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code is matched in onActivityResult to pick up the chosen sido and
                // sigungu.
                startActivityForResult(intent, FIND_LOCATION_FROM_NAME);
            }
        });
        // Must be set here, because onResume runs after onCreateView and checkGPS uses it.
        locationManager = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
        // 위로가기 버튼
        upBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listRecyclerView.getLayoutManager().scrollToPosition(0);
            }
        });
        // 카운트 다운 타이머 생성
        countDownTimer = createCountDown(10*1000);
        // Runs alongside onResume's last-known lookup. A lookup that finds a location cancels the
        // timer. Otherwise, after 10 s, onFinish tries the last known location again.
        countDownTimer.start();
        // 파이어베이스 이벤트 - 거리순
        FirebaseAnalytics.getInstance(mActivity).logEvent("메인_거리순", new Bundle());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getLocationDone is set by onLocationChanged and by a chosen area, so after a live fix or a
        // choice, returning to this screen does not query location again.
        if(!getLocationDone) {
            checkGPS();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards onDestroyView in case the timer was never created.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A live request from the current-location button may still be waiting for its fix.
        stopLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the area picker with data changes the position.
        if(resultCode == Activity.RESULT_OK && requestCode == FIND_LOCATION_FROM_NAME) {
            if(data != null) {
                String sido = data.getStringExtra("sido");
                String sigungu = data.getStringExtra("sigungu");
                // Element 0 is stored as the latitude and element 1 as the longitude.
                Double[] latlng = Utils.getLocationByName(sido + " " + sigungu);
                AppPreferences.setLatPoint("" + latlng[0]);
                AppPreferences.setLngPoint("" + latlng[1]);
                selectedLocationText.setText(sido + " " + sigungu);
                // 선택한 지역을 현재 위치로 사용한다.
                getLocationDone = true;
                // Without this cancel, the timer's fallback could later save a last-known position
                // over the chosen area and load again.
                countDownTimer.cancel();
                dataLayout.setVisibility(View.VISIBLE);
                notFoundLayout.setVisibility(View.GONE);
                // refresh does not check getListDone, so the new area always loads. The address
                // text was already set from the chosen names, so no address lookup runs.
                refresh();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message, but a dropped list answer, closes the progress dialog first. globalMsg is
        // reset after any such message so an old error is not shown again.
        try {
            // arg1 of a list answer is its request's generation; one made before a reset is dropped.
            if((msg.what == HTTP_SUCCESS_getList || msg.what == EXCEPTION) && msg.arg1 != requestGen) return;
            stopProgressDialog();
            switch (msg.what) {
                case HTTP_SUCCESS_getList:
                    // Cleared first so the next stop at the list end can ask for another page.
                    isLoading = false;
                    // arg2 is the server total and the data holds the new paging cursor.
                    totalListNum = msg.arg2;
                    mLastSeqNo = msg.getData().getString("seqNo");
                    // 레스토랑 리스트
                    for(int i=0; i< ((ArrayList<AutoCastMap>)msg.obj).size(); i++) {
                        dataList.add(((ArrayList<AutoCastMap>)msg.obj).get(i));
                    }

                    try {
                        final Runnable r = new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        };
                        // runOnUiThread runs the notify at once when already on the UI thread, and
                        // posts it otherwise.
                        mActivity.runOnUiThread(r);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    pageIndex++;
                    break;
                case HTTP_SUCCESS_getAddressInfo:
                    // obj is the address string, either from Utils.getAddress or from the server.
                    selectedLocationText.setText((String)msg.obj);
                    break;
                case UNKNOWN_LOCATION:
                    selectedLocationText.setText(R.string.distance_unknownMsg);
                    break;
                case EXCEPTION:
                    isLoading = false;
                    // An empty message closes the dialog without showing an alert.
                    if(!"".equals(globalMsg)) {
                        AlertMessageBox(-99, globalMsg);
                    }
                    break;
            }
            globalMsg = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getList(final String seqNumber) {
        // The dialog is closed by the resulting message in handleMessage, unless that answer is
        // dropped as outdated.
        startProgressDialog();
        isLoading = true;
        // The generation is captured at call time, so the answer carries the generation that was
        // current when it was asked for.
        final int gen = requestGen;
        Thread sThread = new Thread() {
            @Override
            public void run() {
                // Staging list of this request alone, sent as the message object.
                ArrayList<AutoCastMap> dataList_tmp = new ArrayList<AutoCastMap>();
                try {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("viewGbn", Constants.PARAM_LIST_DISTANCE);
                    param.put("induGbn", "00");
                    param.put("seqNo", seqNumber);
                    // The position and search radius are read from AppPreferences on the worker
                    // thread, after the caller has saved them.
                    param.put("lati", AppPreferences.getLatPoint());
                    param.put("longti", AppPreferences.getLngPoint());
                    param.put("reqCnt", Constants.DEFAULT_REQUESTS_COUNT);
                    param.put("dstc", AppPreferences.getDistance());
                    param.put("broadCd", "");
                    param.put("searchNm", "");
                    param.put("sidoCd", "");
                    param.put("sgguCd", "");
                    String str = HttpConnection.getPostStream(param, action_page1);
                    JSONObject jobj = new JSONObject(str);
                    // The result code is compared ignoring case. Any other code sends the server's
                    // message as an EXCEPTION.
                    if(jobj.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
                        JSONObject data = jobj.getJSONObject(Constants.JSON_RESULT);
                        // The server total drives the paging check in the scroll listener. It and
                        // the cursor are handed to handleMessage, which keeps them if still current.
                        int total = data.getInt(Constants.JSON_TOTAL_COUNT);
                        // Starts as the incoming cursor, so a null brList leaves the cursor where
                        // it was.
                        String lastSeqNo = seqNumber;
                        if(!data.isNull("brList")) {
                            // 레스토랑 리스트
                            JSONArray brList = data.getJSONArray("brList");
                            ArrayList<AutoCastMap> sponsorList = new ArrayList<AutoCastMap>();
                            ArrayList<AutoCastMap> tmpList = new ArrayList<AutoCastMap>();
                            int idx = 0;
                            for(int n=0; n<brList.length(); n++) {
                                JSONObject brObject = brList.getJSONObject(n);
                                AutoCastMap tmpInfo = new AutoCastMap();
                                // getString throws when a key is missing. One bad item therefore
                                // sends the whole page to the EXCEPTION path.
                                String adBrImgYn = brObject.getString("adBrImgYn");
                                String seqNo = brObject.getString("seqNo");
                                tmpInfo.put("type", "vertical");
                                tmpInfo.put("recommend", adBrImgYn);
                                tmpInfo.put("phNo", brObject.getString("phNo"));
                                tmpInfo.put("brRegTyp", brObject.getString("brRegTyp"));
                                tmpInfo.put("broadNm", brObject.getString("broadNm"));
                                tmpInfo.put("cmtCnt", brObject.getString("cmtCnt"));
                                tmpInfo.put("brNm", brObject.getString("brNm"));
                                tmpInfo.put("seqNo", seqNo);
                                tmpInfo.put("broadDt", brObject.getString("broadDt"));
                                tmpInfo.put("addr", brObject.getString("addr"));
                                tmpInfo.put("brCd", brObject.getString("brCd"));
                                // Numbers are stored as text through string concatenation; for
                                // example, a distance of 1.5 becomes "1.5".
                                tmpInfo.put("dstc", brObject.getDouble("dstc") + "");
                                tmpInfo.put("brGrd", brObject.getDouble("brGrd") + "");
                                tmpInfo.put("induCd", brObject.getString("induCd"));
                                tmpInfo.put("induNm", brObject.getString("induNm"));
                                tmpInfo.put("weekInf", brObject.getString("weekInf"));
                                tmpInfo.put("thmImgUrl", brObject.getString("thmImgUrl"));
                                tmpInfo.put("scpCnt", brObject.getInt("scpCnt") + "");
                                tmpInfo.put("lati", brObject.getDouble("lati") + "");
                                tmpInfo.put("longti", brObject.getDouble("longti") + "");
                                tmpInfo.put("adPrdtCd", brObject.getString("adPrdtCd"));
                                // 타이틀을 나타낼 카테고리 정보 입력
                                tmpInfo.put("dataTitle","");
                                tmpInfo.put("dispTitle", false);
                                // The cursor follows the last item in server order, sponsors
                                // included, even though sponsors are moved to the front below.
                                lastSeqNo = seqNo;
                                // 스폰서형은 상단에 보여주기 위해 처리
                                if(adBrImgYn.equalsIgnoreCase("Y")) {
                                    sponsorList.add(tmpInfo);
                                } else {
                                    idx+=1;
                                    tmpList.add(tmpInfo);
                                    // idx counts only non-sponsor items, so this marks the first
                                    // two of them, and only on the first page. Example: [sponsor,
                                    // A, B, C] marks A and B.
                                    if(idx < 3) {
                                        // 검색값이 없을때만 디폴트로 처리함
                                        if("".equals(seqNumber)) tmpInfo.put("dispTitleVisible", "gone");
                                    }
                                }
                            }

                            // 스폰서형이 존재하면 가로스크롤 형태로 자료구조를 만들어서 넣어준다.
                            if(sponsorList.size() > 0) {
                                AutoCastMap sponsorInfo = new AutoCastMap();
                                sponsorInfo.put("type", "horizonal");
                                sponsorInfo.put("sponsor", sponsorList);
                                dataList_tmp.add(sponsorInfo);
                            }

                            // 세로형 데이터를 넣어 준다.
                            dataList_tmp.addAll(tmpList);
                        }

                        if(Utils.ISLOG) Log.e(LOGTAG, "mLastSeqNo = " + lastSeqNo);

                        // 메인에 정보 전달
                        Message msg = mHandler.obtainMessage(HTTP_SUCCESS_getList, gen, total, dataList_tmp);
                        msg.getData().putString("seqNo", lastSeqNo);
                        mHandler.sendMessage(msg);
                    } else {
                        // 메시지 팝업
                        globalMsg = jobj.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendMessage(mHandler.obtainMessage(EXCEPTION, gen, 0));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    // An exception with no message is still shown, as "NULL Exception", because an
                    // empty globalMsg would skip the alert.
                    if(e.getMessage() == null) {
                        globalMsg = "NULL Exception";
                    } else {
                        globalMsg = e.getMessage();
                    }
                    // 메시지 팝업
                    mHandler.sendMessage(mHandler.obtainMessage(EXCEPTION, gen, 0));
                }
            }
        };
        sThread.start();
    }

    /**
     * Asks the server to turn the saved coordinates into an address. A failed result or any
     * exception sends UNKNOWN_LOCATION, which shows distance_unknownMsg.
     */
    private void getAdressInfo() {
        Thread sThread = new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("lcStrGbn", "0");
                    param.put("lati", AppPreferences.getLatPoint());
                    param.put("longti", AppPreferences.getLngPoint());
                    String str = HttpConnection.getPostStream(param, action_page2);
                    JSONObject jobj = new JSONObject(str);
                    if(jobj.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
                        JSONObject data = jobj.getJSONObject(Constants.JSON_RESULT);
                        String lcStr = data.getString("lcStr");
                        // 메인에 정보 전달
                        mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_getAddressInfo, lcStr));
                    } else {
                        // 메인에 정보 전달
                        mHandler.sendEmptyMessage(UNKNOWN_LOCATION);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    // 메시지 전송
                    mHandler.sendEmptyMessage(UNKNOWN_LOCATION);
                }
            }
        };
        sThread.start();
    }

    /**
     * Reloads page one for the position already saved, without reading the location again.
     */
    private void refresh() {
        // 데이터 초기화
        dataList.clear();
        // Moving the generation on makes handleMessage drop any page still in flight, so results
        // for the old position are not appended to the cleared list.
        requestGen++;
        // 변수값 초기화
        mLastSeqNo = "";
        try {
            final Runnable r = new Runnable() {
                public void run() {
                    // The adapter is notified of the empty list before the first page is
                    // requested.
                    adapter.notifyDataSetChanged();
                    // 리스트 정보를 가져온다.
                    getList("");
                }
            };
            mActivity.runOnUiThread(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list and bumps the generation like refresh, and also resets getListDone so the
     * coming fix can load through callGetList.
     */
    private void setCurrentLocation() {
        // 데이터 초기화
        dataList.clear();
        requestGen++;
        // 변수값 초기화
        mLastSeqNo = "";
        getListDone = false;
        try {
            final Runnable r = new Runnable() {
                public void run() {
                    adapter.notifyDataSetChanged();
                    // Asks for a live location. The result arrives in onLocationChanged.
                    getLocation(true);
                }
            };
            mActivity.runOnUiThread(r);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    // GPS 사용 여부 확인
    private void checkGPS() {
        // Only the GPS provider is checked here, so with GPS off the dialog appears even when
        // network location is on. Leaving for settings and coming back runs onResume, which checks
        // again unless a location is already in hand.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ConfirmMessageBox(R.string.distance_enableGPSMsg, "", new CommAlertMessageBox.ConfirmClickListener() {
                @Override
                public void positiveclickListener() {
                    Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    gpsOptionsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(gpsOptionsIntent);
                }

                @Override
                public void negativeClickListener() {
                    // Declining hides the list and shows the not-found layout.
                    dataLayout.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            getLocation(false);
            dataLayout.setVisibility(View.VISIBLE);
            notFoundLayout.setVisibility(View.GONE);
        }
    }
    // 좌표를 가져오는 함수
    private void getLocation(boolean isShow) {
        // With isShow true, registers this listener with no minimum time or distance. With isShow
        // false, reads the provider's last known location once. The dialog opened here stays up
        // during a live request until a listener callback closes it.
        startProgressDialog();
        try {
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            boolean isLocationFlag = false;
            if(!isGPSEnabled && !isNetworkEnabled) {
                stopProgressDialog();
                dataLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            } else {
                dataLayout.setVisibility(View.VISIBLE);
                notFoundLayout.setVisibility(View.GONE);

                // The network provider is used whenever it is enabled; GPS is used only when the
                // network provider is off.
                if(isNetworkEnabled) {
                    if(isShow) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    } else {
                        if(locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if(location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                isLocationFlag = true;
                            }
                        }
                    }
                } else {
                    if(isShow) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    } else {
                        if(locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if(location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                isLocationFlag = true;
                            }
                        }
                    }
                }

                // Without a last known location there is nothing left to wait for.
                if(!isShow && !isLocationFlag) {
                    stopProgressDialog();
                }
                if(isLocationFlag) {
                    // stop timer
                    countDownTimer.cancel();
                    // stop progress bar
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppPreferences.setLatPoint("" + latitude);
                            AppPreferences.setLngPoint("" + longitude);
                            callGetList();
                        }
                    }, 3000);
                }
            }
        } catch(Exception e) {
            // Failures, for example a SecurityException without location permission, are only
            // logged. The layouts keep whatever visibility they already had.
            stopProgressDialog();
            Log.e(LOGTAG, "" + e.toString());
        }
    }

    /**
     * Only the first call in a cycle loads. Later calls from the timer or onResume do nothing
     * until setCurrentLocation resets the flag.
     */
    private void callGetList() {
        stopProgressDialog();
        if(!getListDone) {
            getListDone = true;
            // Neither clears dataList nor bumps requestGen. It relies on the list being empty from
            // creation or from setCurrentLocation.
            getList("");
            // 좌표값으로 주소를 가져온다.
            String locationInfo = Utils.getAddress(Double.parseDouble(AppPreferences.getLatPoint()), Double.parseDouble(AppPreferences.getLngPoint()));
            // The address is looked up on the device first. An empty result falls back to the
            // server lookup in getAdressInfo.
            if(!"".equals(locationInfo)) {
                mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_getAddressInfo, locationInfo));
            } else {
                getAdressInfo();
            }
        }
    }

    // 좌표 리스너를 종료하는 함수
    private void stopLocation() {
        locationManager.removeUpdates(this);
    }

    // 카운트 다운 타이머 생성
    private CountDownTimer createCountDown(int millisInFuture) {
        // Ticks are fixed at 1 s, and onTick does nothing.
        return new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish() {
                // Removes any pending live request so a late fix cannot also load, then tries the
                // last known location.
                stopLocation();
                getLocation(false);
            }
        };
    }

    /*
    LocationListener
     */
    @Override
    public void onLocationChanged(Location location) {
        // On a live fix the timer is stopped so its last-known fallback does not also run, and the
        // listener is removed so a later update cannot rewrite the saved position. getLocationDone
        // keeps onResume from asking again.
        stopProgressDialog();
        countDownTimer.cancel();
        stopLocation();
        getLocationDone = true;
        // 좌표설정
        AppPreferences.setLatPoint("" + location.getLatitude());
        AppPreferences.setLngPoint("" + location.getLongitude());
        // 리스트 가져오기
        callGetList();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // A status change, like a provider being enabled or disabled, closes the dialog and stops
        // the timer without a position. The listener stays registered, so a later fix still goes
        // to onLocationChanged.
        stopProgressDialog();
        // stop timer
        countDownTimer.cancel();
    }

    @Override
    public void onProviderEnabled(String provider) {
        stopProgressDialog();
        // stop timer
        countDownTimer.cancel();
    }

    @Override
    public void onProviderDisabled(String provider) {
        stopProgressDialog();
        // stop timer
        countDownTimer.cancel();
    }

    @Override
    public void goDetail(String brCd, String lati, String longti) {
        // setFlags replaces the intent's flags rather than adding to them. The strings from the
        // tapped item are passed through unchanged.
        Intent intent = new Intent(mActivity, RestaurantDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("brCd",brCd);
        intent.putExtra("lati",lati);
        intent.putExtra("longti",longti);
        startActivity(intent);
    }
}
