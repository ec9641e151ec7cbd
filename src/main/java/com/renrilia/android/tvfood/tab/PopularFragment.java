/*
 * Shows a paged two-column grid of shops ordered for the popularity list, fetched from the server
 * with the user's saved filters, with sponsor entries gathered into one full-width horizontal row.
 * getList runs the HTTP call on a new thread, turns the JSON into row maps and posts one message
 * through mHandler; handleMessage appends those rows to dataList, which the adapter also reads,
 * and keeps the server total and the next cursor. The scroll listener asks for the next page when
 * scrolling stops at the end, and refresh empties the list and asks for the first page again after
 * a swipe, a filter result or a search cancel. isLoading and requestGen, set by getList and
 * refresh and checked in handleMessage, hold paging to one request at a time and drop answers that
 * come after a refresh.
 */
package com.renrilia.android.tvfood.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrilia.android.tvfood.BaseFragment;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.ViewMapper;
import com.renrilia.android.tvfood.config.ConfigActivity;
import com.renrilia.android.tvfood.detail.RestaurantDetailActivity;
import com.renrilia.android.tvfood.filter.FilterBroadcastListActivity;
import com.renrilia.android.tvfood.login.LoginActivity;
import com.renrilia.android.tvfood.mypage.MypageActivity;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.renrilia.android.tvfood.util.HttpConnection;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularFragment extends BaseFragment implements IAdapterClickCallBack{


    // UI
    private PopularAdapter adapter;

    // 액션메소드 값
    private String action_page1 = "shop/TV2010.action";

    // handler code
    private final int HTTP_SUCCESS_getList = 1, FILTER_BROADCAST=2, EXCEPTION = -1;
    // data
    private int totalListNum = 0;
    private int pageIndex = 1; // default 1
    /**
     * Set only by onScrolled: true while a downward scroll has the last adapter row on screen, and
     * read once scrolling settles.
     */
    private boolean lastItemVisibleFlag = false;
    /**
     * Cursor sent as seqNo for the next page; "" asks for the first page, which is also the only
     * page whose first normal row gets the header title.
     */
    private String mLastSeqNo = "";
    /**
     * Filled from a string resource in onCreateView before the first getList, then read by the
     * worker thread as the default dataTitle.
     */
    private String bottomHeadTitle = "";
    // 넓이, 높이 구분
    private ArrayList<AutoCastMap> dataList;
    /**
     * True while a page request is out, so a second stop at the list end does not ask for the same
     * page again. refresh() moves requestGen on, and an answer to an older request is dropped.
     */
    private boolean isLoading = false;
    /**
     * Captured by each getList and returned as msg.arg1, so handleMessage can tell a current
     * answer from one made before the last refresh.
     */
    private int requestGen = 0;

    // View
    @DeclareView(id = R.id.menu1_upBt)
    ImageView menu1_upBt;
    @DeclareView(id = R.id.menu1_SwipeRefres)
    SwipeRefreshLayout menu1_SwipeRefres;
    @DeclareView(id = R.id.menu1_recyclerView)
    RecyclerView menu1_recyclerView;
    @DeclareView(id = R.id.toolbar)
    Toolbar toolbar;
    @DeclareView(id = R.id.toolbar_broadCastBt)
    TextView toolbar_broadCastBt;
    @DeclareView(id=R.id.toolbar_mypageLayout)
    ConstraintLayout toolbar_mypageLayout; // 마이페이지 버튼 클릭
    @DeclareView(id=R.id.toolbar_moreBtLayout)
    ConstraintLayout toolbar_moreBtLayout; // 더보기 버튼 클릭
    @DeclareView(id=R.id.search_cancelBt)
    TextView search_cancelBt; // 검색 해제 버튼 클릭

    @DeclareView(id=R.id.search_layout)
    ConstraintLayout search_layout;
    @DeclareView(id=R.id.search_text)
    TextView search_text;

    public static PopularFragment newInstance(){
        return new PopularFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular, container, false);
        // The @DeclareView fields are not assigned anywhere else here, so this mapping runs before
        // every listener setup below that uses them.
        ViewMapper.mapLayout(this, view);
        setProgressDialog(view.findViewById(R.id.pDialog));
        // 방송사 필터 버튼 클릭시
        toolbar_broadCastBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mActivity, FilterBroadcastListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code comes back in onActivityResult, where only an OK result from
                // this screen reloads the list.
                startActivityForResult(intent, FILTER_BROADCAST);
            }
        });

        // 더보기 버튼 클릭시
        toolbar_moreBtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mActivity, ConfigActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // 마이 페이지 버튼 클릭시
        toolbar_mypageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!"Y".equals(AppPreferences.getLogin())){
                    // 미로그인시 로그인 화면으로
                    Intent intent = new Intent(mActivity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }else{
                    // 로그인시 마이페이지로
                    Intent intent = new Intent(mActivity, MypageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            }
        });

        // Created before the span lookup and the adapter because both read it; the adapter holds
        // this same list, so rows appended later appear after notifyDataSetChanged.
        dataList = new ArrayList<>();

        // 새로고침 이벤트
        menu1_SwipeRefres.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // After a 500 ms delay the list reloads; setRefreshing(false) stops the swipe
                // spinner at once while the progress dialog stays up until handleMessage.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // 리스트 가져오기
                        startProgressDialog();
                        refresh();
                        menu1_SwipeRefres.setRefreshing(false);
                    }
                }, 500);
            }
        });

        // Two columns: a sponsor row spans both, and each shop card takes one, so cards sit two to
        // a line.
        final GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 스폰서 가로 목록은 두 칸을 모두 차지함
                if("horizonal".equals(dataList.get(position).getString("type"))){
                    return 2;
                }
                return 1;
            }
        });


        menu1_recyclerView.setHasFixedSize(true);
        menu1_recyclerView.setLayoutManager(layoutManager);


        // Adapter
        adapter = new PopularAdapter(mActivity,Glide.with(this), dataList, this);
        menu1_recyclerView.setAdapter(adapter);

        // The scroll-to-top button is visible only while the list is idle and hidden during any
        // drag or fling.
        menu1_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    menu1_upBt.setVisibility(View.VISIBLE);
                } else {
                    menu1_upBt.setVisibility(View.GONE);
                }

                // A next page is requested only when scrolling stops after a downward scroll
                // reached the end and no page is still loading. The server total must also exceed
                // the rows loaded, and more than one row must already be loaded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag && !isLoading && totalListNum > dataList.size() && dataList.size() > 1) {
                    // The row count includes the sponsor row as one entry; for example, with a
                    // server total of 45 and 20 rows loaded, 45 > 20 and 20 > 1, so the next page
                    // is requested from the stored cursor.
                    getList(mLastSeqNo);
                }


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if(dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // For example, with the first visible position 8, 4 children on screen and 12
                    // items, 8 + 4 >= 12 sets the flag; an empty adapter never sets it.
                    lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItemPosition + visibleItemCount >= totalItemCount);
                }
                else // 스크롤이 위로 올라갈때
                {
                    // Both an upward scroll and a zero dy clear the flag, so only a downward move
                    // that reaches the end can trigger paging.
                    lastItemVisibleFlag = false;
                }

            }
        });


        // 맨 위로 이동 버튼 클릭시
        menu1_upBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the first row without animation.
                menu1_recyclerView.getLayoutManager().scrollToPosition(0);
            }
        });

        // 하단 헤더 타이틀
        bottomHeadTitle = getString(R.string.menu1_bottomHeadTitle);

        // 검색 해제 클릭시
        search_cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 검색 상태 초기화
                AppPreferences.setSearchKeyword("");

                // progressBar
                startProgressDialog();

                // 리프레시
                refresh();
            }
        });

        //analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        Bundle params = new Bundle();
        // The event is logged once for each time this view is created.
        mFirebaseAnalytics.logEvent("메인_인기순", params);


        // The first page is requested with an empty cursor as soon as the view is built.
        getList("");

        return view;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or other results leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == FILTER_BROADCAST) {
                // progressBar
                startProgressDialog();
                // 리프레쉬
                refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handleMessage(Message msg) {

        try {
            // arg1 is the generation of the request answered; an answer to a request made before
            // the last refresh is dropped.
            if (msg.arg1 != requestGen) return;
            // Only a current answer clears isLoading; the answer that replaces a dropped one
            // clears it instead.
            isLoading = false;

            // The dialog is stopped for every current answer, including errors, so it never stays
            // up after a failed request.
            stopProgressDialog();

            // HTTP_SUCCESS_getList and EXCEPTION are the two codes getList sends.
            switch (msg.what){
                case HTTP_SUCCESS_getList :

                    // Pages are appended. Only refresh() empties dataList before the first page is
                    // requested again. arg2 is the server total; the data holds the new cursor.
                    totalListNum = msg.arg2;
                    // Total and cursor are overwritten by every current page, so the paging check
                    // in the scroll listener always uses the latest server answer.
                    mLastSeqNo = msg.getData().getString("seqNo");
                    // Each staged row is appended in order after the rows already shown.
                    for(int i=0;i<((ArrayList<AutoCastMap>)msg.obj).size();i++){
                        dataList.add(((ArrayList<AutoCastMap>)msg.obj).get(i));
                    }

                    try {
                        // notifyDataSetChanged is posted to the UI thread so the adapter redraws
                        // from the list as it now stands.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    pageIndex++;

                    // Run after every successful page, so the search bar matches the keyword that
                    // was saved when the answer arrived.
                    dispSearchTitle();

                    break;
                case EXCEPTION :
                    // An alert shows only when the worker left a non-empty message in globalMsg
                    // before sending EXCEPTION.
                    if(!"".equals(globalMsg))AlertMessageBox(-99, globalMsg);
                    break;
            }

            // globalMsg is reset after each current answer, so a later success does not carry an
            // old error text.
            globalMsg="";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the search bar only when a keyword is saved, and writes the keyword into it in both
     * cases.
     */
    private void dispSearchTitle(){

            if(!"".equals(AppPreferences.getSearchKeyword())){
                search_layout.setVisibility(View.VISIBLE);
            }else{
                search_layout.setVisibility(View.GONE);
            }

            search_text.setText(AppPreferences.getSearchKeyword());

    }

    /**
     * list 가져오기
     * */
    private void getList(final String seqNo){
        // isLoading is set on the calling thread before the worker starts, so the scroll listener
        // cannot ask for the same page twice.
        startProgressDialog();
        isLoading = true;
        // The generation is read here rather than inside the worker, so a refresh made while the
        // request runs marks this answer as stale.
        final int gen = requestGen;

        Thread thread = new Thread() {
            @Override
            public void run() {

                // Staging list of this request alone, sent as the message object.
                ArrayList<AutoCastMap> dataList_tmp = new ArrayList<>();
                try {

                    // Saved categories are comma separated; commas become spaces and the ends are
                    // trimmed, so "A,B," is sent as "A B".
                    String induGbn = AppPreferences.getCategory().replaceAll(",", " ");

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("viewGbn", Constants.PARAM_LIST_POPULATE);
                    params.put("induGbn", induGbn.trim());
                    params.put("seqNo", seqNo);
                    params.put("lati", AppPreferences.getLatPoint());
                    params.put("longti", AppPreferences.getLngPoint());
                    params.put("reqCnt", Constants.DEFAULT_REQUESTS_COUNT);
                    params.put("dstc", AppPreferences.getDistance());
                    params.put("broadCd", AppPreferences.getBroadCast());
                    params.put("searchNm", AppPreferences.getSearchKeyword());
                    params.put("sidoCd", AppPreferences.getSido());
                    params.put("sgguCd", AppPreferences.getSigungu());


                    // The request posts these filters to the list action and returns the body as a
                    // JSON string.
                    String responseBody = HttpConnection.getPostStream(params, action_page1);

                    JSONObject jsonObject = new JSONObject(responseBody);


                    // Any result code other than the OK code, ignoring case, sends its message as
                    // an error instead of rows.
                    if (!jsonObject.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {

                        globalMsg = jsonObject.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendMessage(mHandler.obtainMessage(EXCEPTION, gen, 0));

                    } else {

                        JSONObject objResult = jsonObject.getJSONObject(Constants.JSON_RESULT);

                        // The server total drives the paging check in the scroll listener. It and
                        // the cursor are handed to handleMessage, which keeps them if still current.
                        int total = objResult.getInt(Constants.JSON_TOTAL_COUNT);
                        // The cursor stays the one that was sent when brList is null or empty.
                        String lastSeqNo = seqNo;

                        if (!objResult.isNull("brList")) {

                            JSONArray arrayResult = objResult.getJSONArray("brList");

                            ArrayList<AutoCastMap> sponsor_tmp = new ArrayList<>();
                            ArrayList<AutoCastMap> normal_tmp = new ArrayList<>();

                            boolean isTitleFlag = false;

                            // The header flag starts true only for the first page, marked by an
                            // empty cursor.
                            if("".equals(seqNo)){
                                isTitleFlag = true;
                            }

                            for (int i = 0; i < arrayResult.length(); i++) {

                                JSONObject item = arrayResult.getJSONObject(i);

                                AutoCastMap data = new AutoCastMap();
                                String recommend = item.getString("adBrImgYn");

                                String seqNo = item.getString("seqNo");

                                data.put("type", "vertical");
                                data.put("recommend", recommend);
                                data.put("phNo", item.getString("phNo"));
                                data.put("brRegTyp", item.getString("brRegTyp"));
                                data.put("broadNm", item.getString("broadNm"));
                                data.put("cmtCnt", item.getString("cmtCnt"));
                                data.put("brNm", item.getString("brNm"));
                                data.put("seqNo", seqNo);
                                data.put("broadDt", item.getString("broadDt"));
                                data.put("addr", item.getString("addr"));
                                data.put("brCd", item.getString("brCd"));
                                // Numeric fields are stored as strings, so a distance of 2 becomes
                                // "2.0".
                                data.put("dstc", item.getDouble("dstc") + "");
                                data.put("brGrd", item.getDouble("brGrd") + "");
                                data.put("induCd", item.getString("induCd"));
                                data.put("induNm", item.getString("induNm"));
                                data.put("weekInf", item.getString("weekInf"));
                                data.put("thmImgUrl", item.getString("thmImgUrl"));
                                data.put("scpCnt", item.getInt("scpCnt")+"");
                                data.put("lati", item.getDouble("lati") + "");
                                data.put("longti", item.getDouble("longti") + "");
                                data.put("adPrdtCd", item.getString("adPrdtCd"));

                                // With a broadcaster filter saved, the header shows that
                                // broadcaster's name; otherwise it shows the default title.
                                if(!"".equals(AppPreferences.getBroadCast())){
                                    data.put("dataTitle", AppPreferences.getBroadCastNm());
                                }else{
                                    data.put("dataTitle", bottomHeadTitle);
                                }
                                // For items S (sponsor), N1, N2 on the first page, S and N1 get
                                // true and N2 false, because only a normal row turns the flag off.
                                data.put("dispTitle", isTitleFlag);

                                // The cursor becomes the seqNo of the last item in array order,
                                // sponsor or not.
                                lastSeqNo = seqNo;

                                // A case-insensitive "Y" moves the item into the sponsor group;
                                // every other value leaves it in the normal list.
                                if(recommend.equalsIgnoreCase("Y")) {
                                    sponsor_tmp.add(data);

                                }else {
                                    if(isTitleFlag) isTitleFlag = false;
                                    normal_tmp.add(data);
                                }
                            }

                            // 스폰서 목록을 일반 목록보다 앞에 추가
                            if(sponsor_tmp.size()>0){
                                // All sponsors of this page are gathered into one horizontal row
                                // placed ahead of the page's normal rows.
                                AutoCastMap data = new AutoCastMap();
                                data.put("type", "horizonal");
                                data.put("sponsor",sponsor_tmp);
                                dataList_tmp.add(data);
                            }
                            dataList_tmp.addAll(normal_tmp);

                        }

                        // what is the success code, arg1 the generation, arg2 the server total and
                        // obj the staged rows; the cursor goes in the data bundle.
                        Message msg = mHandler.obtainMessage(HTTP_SUCCESS_getList, gen, total, dataList_tmp);
                        msg.getData().putString("seqNo", lastSeqNo);
                        mHandler.sendMessage(msg);

                    }
                } catch (Exception e) {

                    e.printStackTrace();

                    // An exception with no message still gives a non-empty text, so handleMessage
                    // shows the alert.
                    if (e.getMessage() == null) {
                        globalMsg = "NULL Exception";
                    } else {
                        globalMsg = e.getMessage();
                    }
                    // Any parse or network failure is sent as EXCEPTION with this request's
                    // generation, so the current request always gets an answer.
                    mHandler.sendMessage(mHandler.obtainMessage(EXCEPTION, gen, 0));
                }
            }
        };

        thread.start();
    }

    private void refresh(){

        // 리스트 초기화
        dataList.clear();
        // Raised right after the list is cleared, so any answer still pending is dropped rather
        // than appended to the fresh list.
        requestGen++;

        // data 초기화
        mLastSeqNo = "";

        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();

                    // The first page is requested only after the adapter has seen the empty list,
                    // and getList picks up the new generation.
                    getList("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void goDetail(String brCd, String lati,  String longti) {

        // Opens the detail screen for the clicked shop code, passing the coordinates as the
        // strings stored in the row map.
        Intent i = new Intent(mActivity, RestaurantDetailActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        i.putExtra("brCd",brCd);
        i.putExtra("lati",lati);
        i.putExtra("longti",longti);

        startActivity(i);
    }
}
