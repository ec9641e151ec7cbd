/*
 * Loads a list of reviews from the community/TV1070 endpoint on a background thread and shows them
 * through MyReviewAdapter, with taps leading to a shop's detail screen, the review edit screen or
 * a delete confirmation. A worker thread parses the JSON answer into AutoCastMap rows and posts
 * them, tagged with a request number, to mHandler. handleMessage then appends them to the dataList
 * it shares with the adapter and updates the count header and the empty or data layout.
 * Pull-to-refresh, a successful edit result and the deletion notice all reload through refresh,
 * which clears the list before starting a new numbered fetch. Workers hand any text for the user
 * to the UI through globalMsg, which handleMessage shows and then resets.
 */
package com.renrilia.android.tvfood.mypage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.renrilia.android.tvfood.BaseFragment;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.CommAlertMessageBox;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.LinearLayoutManagerWithSmoothScroller;
import com.renrilia.android.tvfood.common.ViewMapper;
import com.renrilia.android.tvfood.detail.RestaurantDetailActivity;
import com.renrilia.android.tvfood.review.ReviewSaveActivity;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReviewFragment extends BaseFragment {
    private MyReviewAdapter adapter;
    /**
     * The one list the adapter also reads. It is cleared only in refresh and appended to only in
     * handleMessage.
     */
    private ArrayList<AutoCastMap> dataList;
    /**
     * Counts getList calls. Each worker sends its number with its answer, and handleMessage drops
     * an answer that a later fetch has overtaken.
     */
    private int listRequestNo = 0;

    /**
     * Nothing in this class assigns these annotated views. They are first used right after
     * ViewMapper.mapLayout(this, root) in onCreateView, which must run before any of them is
     * touched.
     */
    @DeclareView(id=R.id.reviewCnt)
    TextView reviewCnt;

    @DeclareView(id=R.id.myReviewList)
    RecyclerView myReviewList;

    @DeclareView(id=R.id.noDataLayout)
    ConstraintLayout noDataLayout;
    @DeclareView(id=R.id.dataLayout)
    ConstraintLayout dataLayout;

    @DeclareView(id=R.id.swipeRefresView)
    SwipeRefreshLayout swipeRefresView;

    /**
     * Endpoint paths for HttpConnection.getPostStream: the first is used by getList, the second by
     * setDel.
     */
    private String action_page1 = "community/TV1070.action";
    private String action_page2 = "community/TV1075.action";

    /**
     * Values of msg.what that the workers send to mHandler. Only EXCEPTION carries its text
     * through globalMsg instead of msg.obj.
     */
    private final int HTTP_SUCCESS_getList = 1;
    private final int HTTP_SUCCESS_setDel = 2;

    /**
     * Request code for the edit screen, matched again in onActivityResult.
     */
    private final int REVIEW_EDTI = 10;

    private final int EXCEPTION = -1;
    /**
     * Written by the list worker from the total count in the answer, and read by handleMessage for
     * the header and the host activity's title.
     */
    private int totalListNum = 0;

    /**
     * Left by the list worker holding the seqNo of the last row it parsed.
     */
    private String mLastSeqNo = "";

    public static MyReviewFragment newInstance() {
        return new MyReviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_myreivew, container, false);
        ViewMapper.mapLayout(this, root);
        setProgressDialog(root.findViewById(R.id.pDialog));

        // Created before the adapter so that both hold the same list object.
        dataList = new ArrayList<>();

        /*api 리프레시*/
        swipeRefresView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts half a second after the pull. The swipe spinner is then
                // stopped at once, while the progress dialog stays up until handleMessage stops
                // it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startProgressDialog();
                        refresh();
                        swipeRefresView.setRefreshing(false);
                    }
                }, 500);
            }
        });

        LinearLayoutManagerWithSmoothScroller mLayoutManager = new LinearLayoutManagerWithSmoothScroller(mActivity, RecyclerView.VERTICAL, false);
        myReviewList.setHasFixedSize(true);
        myReviewList.setLayoutManager(mLayoutManager);

        RequestManager glide = Glide.with(this);

        // The callback is an inner instance, so its lookups by position use this fragment's
        // dataList.
        this.adapter = new MyReviewAdapter(mActivity, glide, dataList, new AdapterClickCallBack());
        myReviewList.setAdapter(adapter);

        // First load. It takes request number 1, and refresh takes the later numbers.
        getList();

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a finished edit that returns RESULT_OK reloads the list. A cancelled edit leaves
        // the list as it is.
        if(requestCode == REVIEW_EDTI){
            if(resultCode == Activity.RESULT_OK){
                refresh();
            }
        }
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        try {
            // Every message, whether success or error, ends the progress dialog that setDel or a
            // refresh started.
            stopProgressDialog();

            switch (msg.what) {
                case HTTP_SUCCESS_getList:
                {
                    // An answer to an earlier fetch that a refresh has overtaken is dropped.
                    if(msg.arg1 != listRequestNo) break;
                    // Appends rather than replaces. Duplicates are avoided because refresh clears
                    // dataList before each fetch and stale answers are dropped above.
                    for(int i=0; i<((ArrayList) msg.obj).size(); i++){
                        dataList.add((AutoCastMap) ((ArrayList) msg.obj).get(i));
                    }
                    try {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Which layout shows depends on the rows actually held, not on totalListNum.
                    if(dataList.size() == 0){
                        noDataLayout.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                    }else{
                        noDataLayout.setVisibility(View.GONE);
                        dataLayout.setVisibility(View.VISIBLE);
                    }

                    // With totalListNum 12, the header is the first title string, then 12 wrapped
                    // in a font color tag, then the second title string, rendered by
                    // Html.fromHtml.
                    String html = getString(R.string.mypage_bookmarkHeadTitle1) + "<font color='#FFA745'>" + totalListNum + "</font>";
                    html = html + getString(R.string.mypage_reivewHeadTitle);

                    reviewCnt.setText(Html.fromHtml(html));

                    ((MypageActivity)mActivity).setReviewTitle(totalListNum);
                    break;
                }

                case HTTP_SUCCESS_setDel:
                    // Once the deletion notice is confirmed, the list reloads so the removed
                    // review disappears.
                    AlertMessageBox(-99, globalMsg, new CommAlertMessageBox.PositiveClickListener() {
                        @Override
                        public void clickListener() {
                            refresh();
                        }
                    });
                    break;

                case EXCEPTION:
                    // An empty message shows no alert.
                    if(!"".equals(globalMsg))
                        AlertMessageBox(-99, globalMsg);
                    break;
            }
            // Cleared after each handled message so a later EXCEPTION does not repeat old text.
            globalMsg = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getList(){
        // The number is taken on the calling thread before the worker starts, so the latest call
        // always holds the highest number.
        final int requestNo = ++listRequestNo;

        new Thread() {
            public void run() {
                try {
                    // Each fetch fills a list of its own, so overlapping fetches never share rows.
                    ArrayList<AutoCastMap> dataList_tmp = new ArrayList<>();
                    HashMap<String, String> webParam = new HashMap<String, String>();
                    // The parameters never change, with empty brCd and seqNo and
                    // Constants.DEFAULT_REQUESTS_COUNT rows. Every call therefore asks for the
                    // same first batch, and refresh empties dataList first so that the batch
                    // replaces the old rows.
                    webParam.put("selGbn", "1");
                    webParam.put("custGbn", "2");
                    webParam.put("brCd", "");
                    webParam.put("seqNo", "");
                    webParam.put("reqCnt", Constants.DEFAULT_REQUESTS_COUNT);

                    String result = HttpConnection.getPostStream(webParam, action_page1);

                    JSONObject json = new JSONObject(result);

                    // Only an OK result code produces rows. Any other code sends the server's
                    // message through globalMsg as an EXCEPTION.
                    if (json.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
                        JSONObject json_result = json.getJSONObject(Constants.JSON_RESULT);

                        totalListNum = json_result.getInt(Constants.JSON_TOTAL_COUNT);

                        // isNull is true both for a missing key and for a JSON null. In either
                        // case an empty row list is still posted, which makes handleMessage show
                        // the no-data layout.
                        if(!json_result.isNull("cmtList")){
                            JSONArray jArray = json_result.getJSONArray("cmtList");
                            for(int i=0; i<jArray.length(); i++){
                                JSONObject jo = jArray.getJSONObject(i);
                                AutoCastMap dataMap = new AutoCastMap();
                                // getString and getDouble throw JSONException if a key is missing.
                                // The whole fetch then ends in the catch below, and no rows from
                                // this batch are posted.
                                String tmpSeq = jo.getString("seqNo");

                                dataMap.put("brCd", jo.getString("brCd"));
                                dataMap.put("brNm", jo.getString("brNm"));
                                dataMap.put("cmtSeqNo", jo.getString("cmtSeqNo"));
                                // Coordinates are kept as decimal strings because goDetail passes
                                // them on as string extras.
                                dataMap.put("lati", "" + jo.getDouble("lati"));
                                dataMap.put("longti", "" + jo.getDouble("longti"));
                                dataMap.putParam("brScr", jo.getString("brScr"));
                                dataMap.putParam("ttScr", jo.getString("ttScr"));
                                dataMap.putParam("svScr", jo.getString("svScr"));
                                dataMap.putParam("mdScr", jo.getString("mdScr"));
                                dataMap.putParam("pcScr", jo.getString("pcScr"));
                                dataMap.putParam("cmtCtnt", jo.getString("cmtCtnt"));
                                dataMap.putParam("cmtImgUrl", jo.getString("cmtImgUrl"));
                                dataMap.putParam("nickNm", jo.getString("nickNm"));
                                dataMap.putParam("custImgUrl", jo.getString("custImgUrl"));
                                dataMap.putParam("induNm", jo.getString("induNm"));
                                dataMap.putParam("addr", jo.getString("addr"));
                                dataMap.putParam("goodCnt", jo.getString("goodCnt"));
                                dataMap.putParam("shgCnt", jo.getString("shgCnt"));
                                dataMap.putParam("regDt", jo.getString("regDt"));
                                dataMap.putParam("thmImgUrl", jo.getString("thmImgUrl"));

                                mLastSeqNo = tmpSeq;

                                dataList_tmp.add(dataMap);
                            }
                        }

                        // arg1 carries requestNo so that handleMessage can drop this answer if a
                        // newer fetch has started since.
                        mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_getList, requestNo, 0, dataList_tmp));
                    }else{
                        globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    // An exception without a message still produces alert text, so the
                    // empty-message check in handleMessage does not hide it.
                    if(e.getMessage() == null){
                        globalMsg = "NULL Exception";
                    }else{
                        globalMsg = e.getMessage();
                    }
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        }.start();
    }

    /**
     * Deletes the review identified by shop code and comment sequence number. Success shows the
     * done alert, and confirming that alert reloads the list.
     */
    private void setDel(final String brcd, final String seq){
        startProgressDialog();

        new Thread() {
            public void run() {
                try {
                    HashMap<String, String> webParam = new HashMap<String, String>();
                    webParam.put("trxGbn", "3");
                    webParam.put("brCd", brcd);
                    webParam.put("cmtSeqNo", seq);

                    // Parameters are logged only when Utils.ISLOG is set.
                    if(Utils.ISLOG) Log.e(LOGTAG, "webParam : "+webParam);

                    String result = HttpConnection.getPostStream(webParam, action_page2);

                    JSONObject json = new JSONObject(result);

                    if (json.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
                        // The result object is read only to require that it exists. If it is
                        // absent, getJSONObject throws and the deletion is reported through the
                        // catch as an EXCEPTION.
                        json.getJSONObject(Constants.JSON_RESULT);

                        globalMsg = getString(R.string.comm_delDone);
                        mHandler.sendEmptyMessage(HTTP_SUCCESS_setDel);
                    }else{
                        globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    if(e.getMessage() == null){
                        globalMsg = "NULL Exception";
                    }else{
                        globalMsg = e.getMessage();
                    }
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        }.start();
    }

    /**
     * Empties the list and starts a new numbered fetch. This is the only path used to reload after
     * the first load.
     */
    private void refresh(){
        // The list is cleared on the calling thread, and the adapter is told inside the runnable
        // before the new fetch begins.
        dataList.clear();

        try {
            // runOnUiThread runs the action immediately when the caller is already on the UI
            // thread, which holds for every shown caller.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();

                    // The new request number is taken here, after the list is empty. Any answer
                    // still pending from an earlier fetch is then dropped by handleMessage.
                    getList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class AdapterClickCallBack {
        /**
         * Opens the shop detail screen for the row at pos, passing its shop code and coordinates
         * as string extras.
         */
        public void goDetail(int pos) {
            AutoCastMap dataMap = dataList.get(pos);

            String brCd = dataMap.getString("brCd"); //가게 코드
            String lati = dataMap.getString("lati"); //위도
            String longti = dataMap.getString("longti"); //경도

            Intent nextActivity = new Intent(mActivity, RestaurantDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextActivity.putExtra("brCd",brCd);
            nextActivity.putExtra("lati",lati);
            nextActivity.putExtra("longti",longti);
            startActivity(nextActivity);
        }

        public void setReviewEdit(int pos) {
            AutoCastMap dataMap = dataList.get(pos);

            Intent nextActivity = new Intent(mActivity, ReviewSaveActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // trxGbn 2 together with the current scores, text and image URL lets the edit screen
            // start filled in. REVIEW_EDTI lets onActivityResult reload after a save.
            nextActivity.putExtra("trxGbn", "2");
            nextActivity.putExtra("brCd", dataMap.getString("brCd"));
            nextActivity.putExtra("brNm", dataMap.getString("brNm"));
            nextActivity.putExtra("cmtSeqNo", dataMap.getString("cmtSeqNo"));
            nextActivity.putExtra("tt", dataMap.getString("ttScr"));
            nextActivity.putExtra("sv", dataMap.getString("svScr"));
            nextActivity.putExtra("md", dataMap.getString("mdScr"));
            nextActivity.putExtra("pc", dataMap.getString("pcScr"));
            nextActivity.putExtra("cmtCtnt", dataMap.getString("cmtCtnt"));
            nextActivity.putExtra("cmtImgUrl", dataMap.getString("cmtImgUrl"));

            startActivityForResult(nextActivity, REVIEW_EDTI);
        }

        public void setReviewDelete(int pos) {
            final AutoCastMap dataMap = dataList.get(pos);

            // The row map is captured now, so a positive answer deletes this review's brCd and
            // cmtSeqNo even if the list changes before the tap.
            ConfirmMessageBox(R.string.mypage_deleteReviewConfirm, "", new CommAlertMessageBox.ConfirmClickListener() {
                @Override
                public void positiveclickListener() {
                    setDel(dataMap.getString("brCd"), dataMap.getString("cmtSeqNo"));
                }

                @Override
                public void negativeClickListener() {

                }
            });
        }
    }
}
