/*
 * Shows the user's bookmarked restaurants in a two-column grid, lets them delete the selected
 * ones, and opens a restaurant's detail screen when the adapter reports a tap. Network calls run
 * on new worker threads, which post results and failures to mHandler using the integer codes that
 * handleMessage switches on. Error text travels separately through globalMsg. Rows are kept in
 * dataList, the single list the adapter was built with, so it is only ever cleared or appended to.
 * A delete or a pull-to-refresh clears the list and starts a new fetch, and a request number lets
 * handleMessage ignore answers from older fetches.
 */
package com.renrilia.android.tvfood.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.renrilia.android.tvfood.BaseFragment;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.ViewMapper;
import com.renrilia.android.tvfood.detail.RestaurantDetailActivity;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.renrilia.android.tvfood.util.HttpConnection;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MybookmarkFragment extends BaseFragment {
    /**
     * Bound from the layout by ViewMapper.mapLayout in onCreateView, so these views are only
     * usable after that call.
     */
    @DeclareView(id = R.id.noDataLayout) ConstraintLayout noDataLayout;
    @DeclareView(id = R.id.dataLayout) ConstraintLayout dataLayout;
    @DeclareView(id = R.id.swipeRefresView) SwipeRefreshLayout swipeRefresView;
    @DeclareView(id = R.id.myBookMarkList) RecyclerView myBookMarkList;
    @DeclareView(id = R.id.selDelBt) TextView selDelBt;

    @DeclareView(id = R.id.bookmarkCnt) TextView bookmarkCnt;

    /**
     * The adapter holds this same instance, so it is emptied and refilled in place; assigning a
     * new list here would leave the adapter showing the old one.
     */
    private ArrayList<AutoCastMap> dataList;
    // Counts getList calls, so that handleMessage can drop an answer a later fetch has overtaken.
    private int listRequestNo = 0;
    /**
     * Action path posted to for the bookmark list; action_page2 is the path for deleting
     * bookmarks.
     */
    private String action_page1 = "community/TV1060.action";
    private String action_page2 = "community/TV1065.action";
    private MybookmarkAdapter adapter;

    /**
     * Values for msg.what that handleMessage dispatches on; they must stay distinct from each
     * other.
     */
    private final int HTTP_SUCCESS_getList = 1;
    private final int HTTP_SUCCESS_setDelScrap = 2;
    private final int EXCEPTION = -1;

    /**
     * Server-side total written by the list thread; it can exceed dataList.size() because each
     * fetch asks for only reqCnt rows.
     */
    private int totalListNum = 0;

    public static MybookmarkFragment newInstance() {
        return new MybookmarkFragment();
    }

    public MybookmarkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_mybookmark,container,false);
        ViewMapper.mapLayout(this,view);
        setProgressDialog(view.findViewById(R.id.pDialog));
        // Created before the adapter at construction, because the adapter is handed this instance.
        dataList = new ArrayList<AutoCastMap>();

        // SwipeRefreshLayout 에서 사용자가 당기는 동작이 있는 경우에 대한 이벤트 리스너
        swipeRefresView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms before refetching. The swipe spinner is turned off as soon as the
                // fetch starts, so from then on the progress dialog covers the wait.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 데이터 조회
                        startProgressDialog();
                        refresh();

                        // 새로고침 표시를 끝낸다.
                        swipeRefresView.setRefreshing(false);
                    }
                }, 500);
            }
        });

        // Two columns per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mActivity,2);
        myBookMarkList.setHasFixedSize(true);
        myBookMarkList.setLayoutManager(mLayoutManager);

        // 리스트 관리를 전담할 Adapter 생성 및 연결
        RequestManager glideRequestManager = Glide.with(this);
        adapter = new MybookmarkAdapter(mActivity,glideRequestManager,dataList,new AdapterClickCallBack());
        myBookMarkList.setAdapter(adapter);

        // 선택후삭제 버튼 액션
        selDelBt.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Joins the brCd of each selected row, each followed by a bar. For example,
                // selected codes A and B give "A|B|", and the substring below trims this to "A|B".
                String scrapId = "";
                for (AutoCastMap tmp : dataList) {
                    if (tmp.getBoolean("selected")) {
                        scrapId = scrapId + tmp.getString("brCd") + "|";
                    }
                }

                // An empty string means no row was selected, so no delete is sent and a message is
                // shown instead.
                if(!"".equals(scrapId)){
                    String delScrapList = scrapId.substring(0,(scrapId.length()-1));
                    setDelScrap(delScrapList);
                }else{
                    AlertMessageBox(R.string.mypage_bookmarkEmptyDelMsg,"");
                }
            }
        });
        // First load; afterwards only refresh calls getList.
        getList();
        return view;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Runs for every code, including stale list answers that are then ignored.
            stopProgressDialog();
            switch (msg.what) {
                case HTTP_SUCCESS_getList:
                    // An answer to an earlier fetch that a refresh has overtaken is dropped.
                    if(msg.arg1 != listRequestNo) break;
                    // msg.obj is the list this fetch's worker thread filled for itself.
                    for(int i=0;i<((ArrayList)msg.obj).size();i++){
                        dataList.add((AutoCastMap)((ArrayList)msg.obj).get(i));
                    }
                    try{
                        mActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                        );
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // Switches between the empty-state layout and the grid, based on how many rows
                    // are now held.
                    if(dataList.size() == 0){
                        noDataLayout.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                    }else{
                        noDataLayout.setVisibility(View.GONE);
                        dataLayout.setVisibility(View.VISIBLE);
                    }

                    // Builds the header as HTML with the total in orange between two string
                    // resources. For example, a total of 12 gives title1 + "<font
                    // color='#FFA745'>12</font>" + title2.
                    String tmpHTML = getString(R.string.mypage_bookmarkHeadTitle1)+"<font color='#FFA745'>"+totalListNum+"</font>";
                    tmpHTML = tmpHTML+getString(R.string.mypage_bookmarkHeadTitle2);
                    bookmarkCnt.setText(Html.fromHtml(tmpHTML));

                    ((MypageActivity) mActivity).setBookmarkTitle(totalListNum);
                    break;
                case HTTP_SUCCESS_setDelScrap:
                    // After a successful delete, the list is reloaded from the server.
                    refresh();
                    break;
                case EXCEPTION:
                    // An empty message shows no dialog.
                    if (!"".equals(globalMsg)) {
                        AlertMessageBox(-99, globalMsg);
                    }
                    break;
            }
            // Cleared after every message so that old error text is not shown with a later
            // failure.
            globalMsg ="";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 목록 조회 */
    private void getList() {
        // Taken on the calling thread and travels with the answer as arg1, so handleMessage can
        // compare it with the latest number.
        final int requestNo = ++listRequestNo;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Each fetch fills a list of its own; rows of a failed or overtaken fetch are
                    // never shown.
                    ArrayList<AutoCastMap> dataList_tmp = new ArrayList<AutoCastMap>();
                    // 0. httppost에 들어갈 값들을 준비
                    HashMap<String, String> post_map = new HashMap<>();
                    // The request asks for the list from its start, for reqCnt rows.
                    post_map.put("custGbn", "2");
                    post_map.put("seqNo", ""); // 검색 맨위부터
                    post_map.put("reqCnt", Constants.DEFAULT_REQUESTS_COUNT);
                    // 1. httppost에 전달 및 결과 String으로 변환
                    String resultStr = HttpConnection.getPostStream(post_map, action_page1);
                    JSONObject json = new JSONObject(resultStr);
                    // 2. json이 정상이냐?
                    String resultCode = json.getString(Constants.JSON_RESULT_CODE);
                    if (resultCode.equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
                        // 3. 성공시 결과값별로 처리
                        // 3.1. json을 String으로 뽑아와서 데이터 처리.
                        JSONObject result = json.getJSONObject(Constants.JSON_RESULT);
                        // Set from the worker thread before the success message is sent, so it is
                        // current when handleMessage reads it.
                        totalListNum = result.getInt(Constants.JSON_TOTAL_COUNT);

                        // A missing or null wishList still sends success with an empty list, which
                        // leads to the empty-state layout if nothing else is held.
                        if (!result.isNull("wishList")) {
                            JSONArray wishList = result.getJSONArray("wishList");
                            JSONObject tmp;
                            for (int i = 0; i < wishList.length(); i++) {
                                tmp = wishList.getJSONObject(i);
                                AutoCastMap item = new AutoCastMap();
                                //시퀀스
                                item.put("seqNo", tmp.getString("seqNo"));
                                //업체코드
                                item.put("brCd", tmp.getString("brCd"));
                                //업체명
                                item.put("brNm", tmp.getString("brNm"));
                                //전화번호
                                item.put("phNo", tmp.getString("phNo"));
                                //업종명
                                item.put("induNm", tmp.getString("induNm"));
                                //위도
                                item.put("lati", "" + tmp.getDouble("lati"));
                                //경도
                                item.put("longti", "" + tmp.getDouble("longti"));
                                //주소
                                item.put("addr", tmp.getString("addr"));
                                //방송채널
                                item.put("broadNm", tmp.getString("broadNm"));
                                //업체썸네일이미지URL
                                item.put("thmImgUrl", tmp.getString("thmImgUrl"));
                                //댓글수
                                item.put("cmtCnt", tmp.getString("cmtCnt"));
                                //스크랩수
                                item.put("scpCnt", "" + tmp.getInt("scpCnt"));
                                //업체등급
                                item.put("brGrd", tmp.getString("brGrd"));
                                // 선택 여부
                                item.put("selected", false);
                                // 추가.
                                dataList_tmp.add(item);
                            }
                        }
                        // arg1 carries the request number and obj carries this thread's own list.
                        mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_getList, requestNo, 0, dataList_tmp));
                    } else {
                        // A non-OK result code puts the server's message into globalMsg for the
                        // EXCEPTION branch to show.
                        globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions with no message still produce non-empty text, so an alert is
                    // always shown.
                    if(e.getMessage() == null) globalMsg = "NULL Exception";
                    else                       globalMsg = e.getMessage();
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        };
        thread.start();
    }

    /**
     * delete_ids is the bar-joined brCd string built by the delete button.
     */
    private void setDelScrap(String delete_ids) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // 0. httppost에 들어갈 값들을 준비
                    HashMap<String, String> post_map = new HashMap<String, String>();
                    // Marks this post to action_page2 as a scrap deletion for the given brCd
                    // values.
                    post_map.put("trxGbn", Constants.VALUE_SCRAP_DEL);
                    post_map.put("brCd", delete_ids);

                    // 1. httppost에 전달 및 결과 String으로 변환
                    String resultStr = HttpConnection.getPostStream(post_map, action_page2);
                    JSONObject json = new JSONObject(resultStr);

                    // 2. json이 정상이냐?
                    String resultCode = json.getString(Constants.JSON_RESULT_CODE);
                    if (resultCode.equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
                        // 3. 성공시 결과값별로 처리
                        mHandler.sendEmptyMessage(HTTP_SUCCESS_setDelScrap);
                    } else {
                        globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(e.getMessage() == null) globalMsg = "NULL Exception";
                    else                       globalMsg = e.getMessage();
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        };
        thread.start();
    }

    /**
     * 새로고침
     */
    private void refresh() {
        // Clearing before the new fetch, together with the request-number check, keeps older
        // answers from adding duplicate rows.
        dataList.clear();
        try {
            mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            // Called on the UI thread, so the request counter used by the
                            // stale-answer check is incremented there.
                            getList();
                        }
                    }
            );
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adapter Callback Class
     */
    public class AdapterClickCallBack {
        /**
         * Opens the detail screen for the row at the adapter position, passing brCd and the
         * coordinate strings as extras. FLAG_ACTIVITY_CLEAR_TOP is set on the intent.
         */
        public void goDetail(int position){
            AutoCastMap info = dataList.get(position);
            String brCd = info.getString("brCd");
            String lati = info.getString("lati");
            String longti = info.getString("longti");

            // 업체 상세 화면으로 이동
            Intent intent = new Intent(mActivity, RestaurantDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("brCd",brCd);
            intent.putExtra("lati",lati);
            intent.putExtra("longti",longti);
            startActivity(intent);
        }
    }
}
