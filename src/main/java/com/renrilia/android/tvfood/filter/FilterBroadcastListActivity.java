/*
 * Loads the broadcaster list on a background thread, marks the rows already saved in
 * AppPreferences, and shows them in a three-column grid led by an "all" row at index 0. The worker
 * thread fills dataList_tmp and hands it to handleMessage through mHandler, which copies it into
 * dataList, the list the adapter shares. Taps come back through AdapterClickCallBack, and after
 * each tap row 0 is selected exactly when no other row is. The save button writes the chosen codes
 * and a display label back to AppPreferences and finishes with RESULT_OK.
 */
package com.renrilia.android.tvfood.filter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterBroadcastListActivity extends BaseActivity {

    @DeclareView(id=R.id.toolbar)
    Toolbar toolbar;

    @DeclareView(id=R.id.toolbar_arrowLayout)
    ConstraintLayout toolbar_arrowLayout;

    @DeclareView(id=R.id.toolbar_title)
    TextView toolbar_title;

    @DeclareView(id=R.id.toolbar_textMenu)
    TextView toolbar_textMenu;

    @DeclareView(id=R.id.broadcastList)
    RecyclerView broadcastList;

    @DeclareView(id=R.id.saveBt)
    TextView saveBt;

    /**
     * Rows the adapter displays; filled only in handleMessage on HTTP_SUCCESS_getList.
     */
    private ArrayList<AutoCastMap> dataList;
    /**
     * Staging list built on the worker thread and sent as the message object; cleared after its
     * items are copied into dataList.
     */
    private ArrayList<AutoCastMap> dataList_tmp;

    /**
     * Request path passed to HttpConnection.getPostStream.
     */
    private String action_page1= "shop/TV2030.action";

    private FilterBroadcastAdapter adapter;
    /**
     * Message codes shared by getList and handleMessage; only these two are handled.
     */
    private final int HTTP_SUCCESS_getList=1;

    private final int EXCEPTION = -1;

    /**
     * One callback instance shared by every row the adapter binds.
     */
    private AdapterClickCallBack mAdapterClickCallBack = new AdapterClickCallBack();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_broadcast, true);

        Utils.setStatusBarColor(this,findViewById(R.id.toolbar),Color.WHITE);

        toolbar_arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar_title.setText(R.string.filter_broadcastToolbarTitle);        //중앙부 제목

        dataList = new ArrayList<>();
        dataList_tmp = new ArrayList<>();

        //RecyclerView 설정
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        broadcastList.setHasFixedSize(true);
        broadcastList.setLayoutManager(layoutManager);
        // The adapter receives dataList itself, so handleMessage and the callback change rows in
        // place and then notify.
        adapter = new FilterBroadcastAdapter(FilterBroadcastListActivity.this, dataList,mAdapterClickCallBack);
        broadcastList.setAdapter(adapter);

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // broadCd collects the codes separated by spaces; selectedNm keeps the first
                // non-empty title for the label.
                String broadCd = "";
                String selectedNm = "";
                int selectedCnt = 0;

                Log.e(LOGTAG, "1 selectedNm = " + selectedNm);

                // Example: rows A, B and C selected with titles "A", "B", "C" give broadCd "a b c
                // " and selectedNm "A", with selectedCnt 3.
                for (AutoCastMap dataMap : dataList) {
                    if(dataMap.getBoolean("selected")){
                        broadCd += dataMap.getString("broadCode")+" ";
                        // A selected row whose title is empty (its broadNm had no '|') does not
                        // claim the label, so the next selected title is used.
                        if("".equals(selectedNm)){
                            selectedNm = dataMap.getString("title");
                        }
                        selectedCnt++;
                    }
                }

                Log.e(LOGTAG, "2 selectedNm = " + selectedNm);

                // Continuing the example, the label becomes "A외 2건", the first title plus the
                // count of the other selected rows.
                if(selectedCnt > 1 && !"".equals(selectedNm)){
                    selectedNm = selectedNm+"외 "+(selectedCnt-1)+"건";
                }

                // The intent carries no extras; the result itself travels through AppPreferences.
                Intent intent = new Intent();
                setResult(RESULT_OK,intent);

                // If only the "all" row is selected, its empty broadCode adds just a space, so the
                // trimmed value stored is empty; getList treats an empty stored value as "nothing
                // selected".
                AppPreferences.setBroadCast(broadCd.trim());
                AppPreferences.setBroadCastNm(selectedNm);

                finish();
            }
        });

        // Starts the fetch; rows appear only once handleMessage receives the result.
        getList();

    }

    @Override
    public void handleMessage(Message msg)
    {
        try{


            // The progress dialog is closed on every message, both on success and on failure.
            stopProgressDialog();
            // stop progress.
            switch(msg.what){

                case EXCEPTION:
                    // Only a non-empty message is shown; globalMsg is reset below so an old
                    // message is not shown twice.
                    if(!"".equals(globalMsg)){
                        AlertMessageBox(-99,globalMsg);
                    }
                    break;

                case HTTP_SUCCESS_getList:

                    // msg.obj is dataList_tmp itself, so the items are copied before that list is
                    // cleared below.
                    for (int i = 0; i < ((ArrayList)msg.obj).size(); i++) {
                        dataList.add((AutoCastMap) ((ArrayList)msg.obj).get(i));
                    }

                    try{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing after the copy lets a later fetch start from an empty staging list.
                    dataList_tmp.clear();

                    break;

            }
            globalMsg="";

        }catch(Exception ex){ex.printStackTrace();

        }


    }

    /**
     * Work runs on a new thread and reports only through mHandler, so handleMessage touches the
     * views and dataList on the handler's thread.
     */
    private void getList(){

        Thread thread    = new Thread(){
            public void run(){
                try {
                    HashMap<String, String> httpRequestParam = new HashMap<String, String>();

                    // An empty search key is sent, so the request is not narrowed by any search
                    // term.
                    httpRequestParam.put("broadSrhKey", "");

                    String responseString = HttpConnection.getPostStream(httpRequestParam,action_page1);
                    JSONObject jsonObj;
                    jsonObj = new JSONObject(responseString);

                    // A result code other than JSON_RESULT_OK sends the server's message down the
                    // EXCEPTION path.
                    if(jsonObj.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
                        JSONObject result = jsonObj.getJSONObject(Constants.JSON_RESULT);
                        // The value is discarded, but org.json throws if the key is missing, which
                        // routes to the catch block.
                        result.getString(Constants.JSON_TOTAL_COUNT);

                        if (!result.isNull("broadList")) {

                            // Codes saved earlier are space-separated, matching the format the
                            // save button writes.
                            String broadCast = AppPreferences.getBroadCast();
                            ArrayList<String> selectedList = new ArrayList<String>();
                            if(!"".equals(broadCast)){
                                String[] selectedOne = broadCast.split(" ");
                                for (String one : selectedOne) {
                                    selectedList.add(one);
                                }
                            }

                            JSONArray broadList = result.getJSONArray("broadList");

                            // The synthetic "all" row always goes first, so the callback and the
                            // save loop can rely on index 0 being this row.
                            AutoCastMap firstDataMap = new AutoCastMap();
                            firstDataMap.put("title",getString(R.string.menu1_bottomHeadTitle));
                            firstDataMap.put("broadcast",getString(R.string.menu1_bottomHeadTitle));
                            firstDataMap.put("broadCode","");
                            // Example: a stored value of "a b" gives a two-item selectedList, so
                            // the "all" row starts unselected; an empty stored value leaves it
                            // selected.
                            if(selectedList.size() > 0){
                                firstDataMap.put("selected",false);
                            }else{
                                firstDataMap.put("selected",true);
                            }
                            dataList_tmp.add(firstDataMap);
                            for (int i = 0; i < broadList.length(); i++) {
                                JSONObject item = broadList.getJSONObject(i);

                                if(Utils.ISLOG)Log.e(LOGTAG, item.toString());

                                AutoCastMap dataMap = new AutoCastMap();
                                String title        = "";
                                String broadcast      = "";
                                String broadNm      = item.getString("broadNm");

                                // split takes a regular expression, so the pipe is escaped; "X|Y"
                                // gives broadcast "X" and title "Y", while a name without '|'
                                // leaves both empty.
                                if(broadNm.contains("|")){
                                    String[] strAry = broadNm.split("\\|");
                                    if(strAry.length >= 2){
                                        broadcast      = strAry[0];
                                        title      = strAry[1];
                                    }
                                }

                                dataMap.put("title",title);
                                dataMap.put("broadcast",broadcast);
                                dataMap.put("broadCode",item.getString("broadCd"));

                                // Matching is exact on the code string, so only codes saved in the
                                // same form are preselected.
                                if(selectedList.contains(item.getString("broadCd"))){
                                    dataMap.put("selected",true);
                                }else{
                                    dataMap.put("selected",false);
                                }
                                
                                dataList_tmp.add(dataMap);
                            }

                        }

                        // Sent even when broadList is null, in which case dataList_tmp is empty
                        // and not even the "all" row is shown.
                        mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_getList,dataList_tmp));

                    } else {
                        globalMsg=jsonObj.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A null exception message is replaced so that handleMessage has non-empty
                    // text to show.
                    if (e.getMessage() == null) {
                        globalMsg = "NULL Exception";
                    } else {
                        globalMsg = e.getMessage();
                    }
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        };
        thread.start();


    }

    /**
     * Inner class so it can reach dataList, adapter and runOnUiThread of this activity.
     */
    public class AdapterClickCallBack{

        /**
         * broadCd is used only for logging; the row is found by position.
         */
        public void goSelected(String broadCd,int position){

            // Tapping a specific row toggles it, then row 0 is recomputed from the other rows.
            if (position != 0) {
                AutoCastMap selectedDataMap = dataList.get(position);
                if(selectedDataMap.getBoolean("selected")){
                    selectedDataMap.put("selected",false);
                }else{
                    selectedDataMap.put("selected",true);
                }

                // 전체선택이면서, 0번재가 아니면 모든 테마 해제 상태이면 전체를 선택 상태로 만들고, 0번재 ROW를 갱신.
                int cnt =0 ;
                // Stays true only if no row after index 0 is selected. Example: rows [all, A, B]
                // with A selected; tapping A clears it, the scan finds nothing, and "all" becomes
                // selected.
                boolean activeCheck=true;

                for (AutoCastMap dataMap : dataList) {
                    if(cnt > 0 && dataMap.getBoolean("selected")){
                        activeCheck = false;
                        break;
                    }
                    cnt++;
                }

                // Tapping B while "all" is selected sets B, the scan finds it, and "all" is
                // cleared here.
                AutoCastMap firstDataMap = dataList.get(0);

                if(activeCheck){
                    firstDataMap.put("selected",true);
                }else{
                    firstDataMap.put("selected",false);
                }

                // Only row 0 and the tapped row can have changed in this branch, so only those two
                // are refreshed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(0);
                        adapter.notifyItemChanged(position);
                    }
                });

            }else{

                // Tapping the "all" row selects it and clears every other row, so the whole list
                // is refreshed.
                int cnt =0 ;
                for (AutoCastMap dataMap : dataList) {
                    if(cnt==0){
                        dataMap.put("selected",true);
                    }else{
                        dataMap.put("selected",false);
                    }
                    cnt++;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // Logging runs only when Utils.ISLOG is set.
            if(Utils.ISLOG) {
                Log.e(LOGTAG, "broadCd = " + broadCd);
            }

            if(Utils.ISLOG) {
                Log.e(LOGTAG, "position = " + position);
            }

        }
    }



}
