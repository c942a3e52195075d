/*
 * Lists the apps whose ids arrive in the launching Intent or in saved state. It loads their
 * details through DataManager and shows them with AppListAdapter inside BaseActivity's center
 * area. onCreate reads the ids, inflates the layout, starts the request, then builds the Handler
 * and registers for download events. Each stateChange callback is posted to that Handler, which
 * redraws the matching row once a successful load has created the adapter. Failed or empty loads
 * show BaseActivity's error panel, and a retry there calls tryAgain to repeat the request.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drararia.custom_library.utils.LogUtil;
import com.drararia.push.R;
import com.drararia.push.adapter.AppListAdapter;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.datamanager.DataManager;
import com.drararia.push.download.DownloadListner;
import com.drararia.push.http.response.AppDetailResponse;

import java.util.List;

import okhttp3.OkhttpResultCallback;

public class AppListActivity extends BaseActivity implements DownloadListner {

    private RecyclerView recyclerView;
    private String[] ids;
    private DataManager dataManager;
    private List<AppInfo> appList;
    private int pushId;
    private AppListAdapter listAdaper;
    private Handler handler;
    private static final int UPDATEPBCODE = 8;
    private LinearLayoutManager linearLayoutManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIds(savedInstanceState);
        setCenterView(R.layout.activity_applist);
        dataManager=DataManager.getInstance(this);
        initView();
        getAppData();
        // Created with no Looper argument, so it handles messages on the thread running onCreate,
        // where view updates belong.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case UPDATEPBCODE:
                        // listAdaper is set only in showList, right after appList, so this check
                        // also ensures appList is non-null inside updateProgress; events that
                        // arrive before the first successful load are dropped.
                        if (listAdaper!=null) {
                            AppInfo appinfo = (AppInfo) msg.obj;
                            updateProgress(appinfo);
                        }
                        break;
                }
            }
        };
        // Paired with removeListener in onDestroy so the singleton DataManager stops calling this
        // activity once it is gone; added once the handler that stateChange posts to is set.
        dataManager.addDownListener(this);
    }

    /**
     * Saved state is read first and the Intent second, so a non-empty id array in the Intent wins.
     * When an Intent exists, its push id (0 if absent) replaces the saved one. An empty array from
     * either source is ignored, and if neither yields ids the no-data panel is shown without
     * retry.
     */
    private void initIds(Bundle savedInstanceState) {
        if (savedInstanceState!=null){
            String[] saveIds = savedInstanceState.getStringArray(DATA1);
            pushId = savedInstanceState.getInt(DATA_3);
            if (saveIds != null && saveIds.length > 0) {
                this.ids = saveIds;
            }
        }
        Intent intent = getIntent();
        if (intent!=null){
            String[] saveIds = intent.getStringArrayExtra(DATA1);
            if (saveIds != null && saveIds.length > 0) {
                this.ids = saveIds;
            }
            pushId = intent.getIntExtra(DATA_3, 0);
        }
        if (ids==null){
            showErrorView(R.drawable.empt,"没有数据",false);
        }
    }

    private void initView() {
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置固定大小
        recyclerView.setHasFixedSize(true);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The loading view is hidden on every outcome. A request error shows the network panel with
     * retry. A missing or empty list shows the no-data panel, and a response that fails the cast
     * lands in the catch and shows the data-error panel; neither of those offers retry.
     */
    private void getAppData() {
        setIsShowLoad(true);
        dataManager.getAppinfoForServer(ids,new OkhttpResultCallback() {
            @Override
            public void onError(int code, String error) {
                setIsShowLoad(false);
                showErrorView();
            }

            @Override
            public void onResponse(int code, Object response) {
                setIsShowLoad(false);
                try {
                    AppDetailResponse response2 = (AppDetailResponse)response;
                    if (response2.appDetailList!=null && response2.appDetailList.size()>0) {
                        dataManager.setAppinfoStatu(response2.appDetailList,pushId);
                        appList =response2.appDetailList;
                        showList();
                    }else{
                        showErrorView(R.drawable.empt, "没有数据", false);
                    }
                } catch (Exception e) {
                    LogUtil.i(e.getLocalizedMessage(),e);
                    showErrorView(R.drawable.empt, "数据异常", false);
                }
                LogUtil.i(response.toString());
            }
        });
    }
    /**
     * A new adapter is built on each successful load, so a retry replaces the whole list rather
     * than merging into it.
     */
    private void showList() {
        listAdaper  = new AppListAdapter(appList, AppListActivity.this,options);
        recyclerView.setAdapter(listAdaper);
    }

    @Override
    protected void tryAgain() {
        getAppData();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (ids!=null) {
            outState.putStringArray(DATA1, ids);
        }
        outState.putInt(DATA_3, pushId);
    }
    /**
     * Goes through the Handler instead of touching views, so updateProgress runs on the Handler's
     * thread whatever thread the callback comes from.
     */
    @Override
    public void stateChange(AppInfo appinfo) {
        handler.sendMessage(handler.obtainMessage(UPDATEPBCODE,appinfo));
    }

    /**
     * Only rows now on screen are rewritten; off-screen rows pick up the new state from
     * onBindViewHolder when they scroll in. indexOf relies on AppInfo equality, so the event must
     * carry an object equal to one in appList. Example: with first visible position 5, the app at
     * position 7 maps to child index 2.
     */
    private void updateProgress(AppInfo appinfo){
        int positionInAdapter = appList.indexOf(appinfo);
        try {
            if(positionInAdapter >= linearLayoutManager.findFirstVisibleItemPosition() &&  positionInAdapter <= linearLayoutManager.findLastVisibleItemPosition()){
                    // 获取要更新的view
                    int positionInListView = positionInAdapter- linearLayoutManager.findFirstVisibleItemPosition();
                    View itemView = recyclerView.getChildAt(positionInListView);
                    // A new holder over the existing item view finds the same child widgets, so
                    // updateView can be reused without a full rebind.
                    AppListAdapter.MyViewHolder holder = new AppListAdapter.MyViewHolder(itemView);
                    listAdaper.updateView(appinfo,holder);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataManager.removeListener(this);
    }

}
