/*
 * Shows one app's details, looked up by the id from the launching intent or restored state, first
 * in DataManager's cache and otherwise from the server. It then fills in the title, rating, size,
 * description and screenshots, and a row of recommended apps fetched by a second server request.
 * Download state changes from the DownloadListner callback, and the page's own first renders, are
 * posted as UPDATEPBCODE messages to one Handler. Its updateDtateUI sets the main button and
 * progress area when the id matches this page's app, and sets the label of any recommendation
 * holder with the same id. The listener is registered in onCreate and removed in onDestroy.
 */
package com.drararia.push.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.utils.ApkUtils;
import com.drararia.custom_library.utils.LogUtil;
import com.drararia.push.R;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.datamanager.DataManager;
import com.drararia.push.download.DownloadListner;
import com.drararia.push.download.DownloadUtils;
import com.drararia.push.http.response.AppDetailResponse;
import com.drararia.push.popuwindow.ScreenShotsPopu;
import com.drararia.push.view.ScreenShotHorizontalScrollView;
import com.drararia.push.view.ScreenShotsImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkhttpResultCallback;

/**
 * 详情页，展示某个应用的详细相关信息
 */
public class AppDetailActivity extends BaseActivity implements View.OnClickListener, DownloadListner {

    /**
     * Message code that routes an AppInfo to updateDtateUI; stateChange, setTitleInfo and
     * setRecommend all post with it.
     */
    private static final int UPDATEPBCODE = 8;
    /**
     * Compared in onRequestPermissionsResult to resume the download that waited on the storage
     * permission.
     */
    private static final int WRITESDCARD_CODE = 7;//写sd卡权限申请code
    private static final int READSDCARD_CODE = 9;//读sd卡权限申请code

    /**
     * Set by checiPermAndDown when the permission is not yet held, and cleared in
     * onRequestPermissionsResult on both grant and refusal.
     */
    private AppInfo tempDown;//临时变量，权限回调中使用
    /**
     * Key for the cache lookup, the server request and the saved state; restored from
     * savedInstanceState, then replaced by a non-empty "dataa1" extra.
     */
    private String appId;//应用id
    private ImageView backdrop, icon;
    private TextView title;
    private RatingBar xing;
    private TextView sizeAndDowncount;
    private TextView downState;
    private TextView percentage;
    private ProgressBar pb;
    private LinearLayout progressLayout;
    private TextView tvMore;//更多
    private TextView download;
    private Button cancelDown;
    private LinearLayout detailLayout;
    private TextView tvDetail;
    /**
     * Receives one horizontal LinearLayout of screenshots each time setScreenShotsData runs.
     */
    private ScreenShotHorizontalScrollView horizontalScrollView = null;

    private LinearLayout mRecommend;//推荐的布局
    private NestedScrollView scrollView;
    private View appBar;
    private Button back;
    private TextView barName;

    /**
     * Read from "data3" (0 when absent), passed to setAppinfoStatu with every fetched list and
     * saved with the state.
     */
    private int pushId;
    /**
     * Null until a cache hit or server response; updateDtateUI ignores messages until then, and
     * the click handlers assume it is set.
     */
    private AppInfo mAppInfo;//当前页面数据

    /**
     * Created in onCreate, so messages are handled on the thread that runs onCreate rather than on
     * the thread that posts them.
     */
    private Handler handler;
    private DataManager dataManager;
    private DownloadUtils downloadUtils;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCenterView(R.layout.activity_app_detail);

        Intent intent = getIntent();
        // Restored state is read first; when an intent is present, its "data3" always overwrites
        // pushId and a non-empty "dataa1" overrides appId.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("dataa1");
            pushId = savedInstanceState.getInt("data3", 0);
        }
        setIsShowLoad(true);
        String aid = "";
        if (intent != null) {
            aid = intent.getStringExtra("dataa1");
            pushId = intent.getIntExtra("data3", 0);
        }
        // Proceeds when at least one source gave an id; e.g. an empty extra with a restored appId
        // "42" keeps "42". With neither, the error view is shown and onCreate returns before the
        // views, handler and listener are set up.
        if (!(TextUtils.isEmpty(aid) && TextUtils.isEmpty(appId))) {
            if (!TextUtils.isEmpty(aid)) {
                appId = aid;
            }
        }else{
            showErrorView(R.drawable.empt, "数据异常", false);
            return;
        }
        initView();

        // Built before getCurrentAppInfo, because a cache hit renders straight away and
        // setTitleInfo posts to this handler.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case UPDATEPBCODE:
                        updateDtateUI((AppInfo)msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };

        dataManager = DataManager.getInstance(this);
        downloadUtils = DownloadUtils.getInstance(this);
        // Paired with removeListener in onDestroy.
        dataManager.addDownListener(this);//添加监听下载完成后的监听数据
        // The returned results are ignored, and onRequestPermissionsResult acts only on
        // WRITESDCARD_CODE, so answers to these two requests change nothing on this page.
        checkPermission(Manifest.permission.READ_PHONE_STATE, 0);
        checkPermission(Manifest.permission.READ_LOGS, 8);
        getCurrentAppInfo();
    }

    @Override
    protected void tryAgain(){
        // Repeats the whole load, including the cache check.
        getCurrentAppInfo();
    }

    /**
     * 获取当前app的详细信息
     */
    private void getCurrentAppInfo() {
        // A cache hit renders at once with no request; recommendation icons put their AppInfo in
        // this cache before opening a new page, so that page finds it here.
        AppInfo temp = dataManager.getAppInfoCachById(appId);
        if (temp != null) {
            mAppInfo = temp;
            setCurrentInfoView();
        } else {
            String[] appids = {appId};
            // The id goes in a one-element array; initRecommedData uses the same method with the
            // recommendation ids.
            dataManager.getAppinfoForServer(appids, new OkhttpResultCallback() {
                @Override
                public void onError(int code, String result) {
                    showErrorView();
                }

                @Override
                public void onResponse(int code, Object result) {
                    try {
                        AppDetailResponse response = (AppDetailResponse) result;
                        // Only the first entry is displayed; an empty or missing list (an
                        // unknown id) shows the data error.
                        if(response.appDetailList != null && response.appDetailList.size() > 0){
                            // The whole list is passed with pushId before its first entry becomes
                            // mAppInfo.
                            dataManager.setAppinfoStatu(response.appDetailList, pushId);
                            mAppInfo = response.appDetailList.get(0);
                            setCurrentInfoView();
                        }else{
                            showErrorView(R.drawable.empt, "数据异常", false);
                        }
                    } catch (Exception e) {
                        // A failed cast or an exception while rendering ends here with the data
                        // error view.
                        LogUtil.i(e.getLocalizedMessage(), e);
                        showErrorView(R.drawable.empt, "数据异常", false);
                    }
                    // Runs after both the success and error branches.
                    LogUtil.i(result.toString());
                }
            });
        }
    }

    private void setCurrentInfoView(){
        // Order matters: setTitleInfo posts the first state message, screenshots are rebuilt,
        // loading is hidden, and recommendations are requested only when the app lists
        // recommendation ids.
        setTitleInfo();
        setScreenShotsData();
        setIsShowLoad(false);
        if(mAppInfo.recommends != null && mAppInfo.recommends.length > 0){
            initRecommedData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so onCreate reads both sources alike.
        outState.putString("dataa1", appId);
        outState.putInt("data3", pushId);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        appBar = findViewById(R.id.appbar);
        back = (Button) findViewById(R.id.bt_back);
        back.setOnClickListener(this);
        barName = (TextView) findViewById(R.id.tv_barname);
        // Starts hidden; its text is set with the title in setTitleInfo.
        barName.setVisibility(View.INVISIBLE);
        backdrop = (ImageView) findViewById(R.id.backdrop);
        icon = (ImageView) findViewById(R.id.iv_appicon);
        title = (TextView) findViewById(R.id.tv_title);
        xing = (RatingBar) findViewById(R.id.rb_xing);
        sizeAndDowncount = (TextView) findViewById(R.id.tv_size_down_count);

        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        downState = (TextView) findViewById(R.id.tv_state);
        percentage = (TextView) findViewById(R.id.tv_percentage);
        pb = (ProgressBar) findViewById(R.id.pb);
        download = (TextView) findViewById(R.id.bt_down);
        cancelDown = (Button) findViewById(R.id.drararia_bt_cancel_down);

        download.setOnClickListener(this);
        cancelDown.setOnClickListener(this);

        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        detailLayout.setOnClickListener(this);
        tvDetail = (TextView) findViewById(R.id.details);
        tvMore = (TextView)findViewById(R.id.drararia_tv_more);

        horizontalScrollView = (ScreenShotHorizontalScrollView) findViewById(R.id.introduction_screen_shot_horizontalScrollView);

        mRecommend = (LinearLayout) findViewById(R.id.ll_recommend);
    }

    /**
     * 设置中间标题部分的数据
     */
    private void setTitleInfo() {
        barName.setText(mAppInfo.title);
        imageLoader.displayImage(mAppInfo.appIcon, icon, options);
        // The listener only applies a non-null bitmap when loading completes; failure, start and
        // cancel leave the backdrop as it is.
        imageLoader.displayImage(mAppInfo.backgroundIcon, backdrop, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if(bitmap != null){
                    backdrop.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        title.setText(mAppInfo.title);

        // The score is truncated before use, e.g. 4.7 sets progress 4.
        xing.setProgress((int) mAppInfo.score);
        // The size goes through Formatter.formatFileSize and the download count is turned into
        // text, filling the two placeholders of the sizeAndDown string.
        sizeAndDowncount.setText(String.format(getString(R.string.sizeAndDown), Formatter.formatFileSize(this, mAppInfo.size), "" + mAppInfo.downloadVl));
        tvDetail.setText(mAppInfo.description);

        // Descriptions under 80 characters hide the "more" label; longer ones keep the label as
        // the layout set it.
        if (mAppInfo.description.length() < 80) {
            tvMore.setVisibility(View.GONE);
        }

        // Posted rather than called directly, so the button and progress area reflect mAppInfo's
        // state when the handler runs.
        Message message = handler.obtainMessage(UPDATEPBCODE, mAppInfo);
        handler.sendMessage(message);
    }

    /**
     * 获取截图
     */
    private void setScreenShotsData() {
        // A fresh container each call; the old one is removed from the scroll view below, so
        // repeated renders do not stack screenshots.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (mAppInfo.screenshots != null) {
            for (int i = 0; i < mAppInfo.screenshots.size(); i++) {
                ScreenShotsImageView shotsImageView = new ScreenShotsImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.screen_shot_img_width), (int) getResources().getDimension(R.dimen.screen_shot_img_height));
                shotsImageView.setLayoutParams(layoutParams);
                int paddingleft = (int) getResources().getDimension(R.dimen.dip7);
                int padding = (int) getResources().getDimension(R.dimen.dip10);
                // Only the last of three or more screenshots gets right padding; e.g. with 3
                // shots, index 2 gets dip7 on both sides and indices 0 and 1 only on the left.
                if (i == mAppInfo.screenshots.size() - 1 && mAppInfo.screenshots.size() >= 3) {
                    shotsImageView.setPadding(paddingleft, padding, paddingleft, padding);
                } else {
                    shotsImageView.setPadding(paddingleft, padding, 0, padding);
                }
                shotsImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                shotsImageView.setOnClickListener(this);
                // The index is read back in onClick to open the popup at this screenshot.
                shotsImageView.setTag(i);
                imageLoader.displayImage(mAppInfo.screenshots.get(i), shotsImageView, options);
                linearLayout.addView(shotsImageView);
            }
            horizontalScrollView.removeAllViews();
            horizontalScrollView.addView(linearLayout);
        }
    }

    /**
     * 获取推荐数据
     * 获取到之后，调用setRecommend设置View
     */
    private void initRecommedData() {
        // Requests the apps whose ids are listed in mAppInfo.recommends.
        dataManager.getAppinfoForServer(mAppInfo.recommends, new OkhttpResultCallback() {
            @Override
            public void onError(int code, String result) {
                Toast.makeText(getApplicationContext(), "获取推荐失败", Toast.LENGTH_SHORT).show();
                // setRecommend still runs on failure, rebuilding from any recommendList mAppInfo
                // already holds or leaving the row empty.
                setRecommend();//获取失败
            }

            @Override
            public void onResponse(int code, Object result) {
                AppDetailResponse response = (AppDetailResponse) result;
                if(response.appDetailList != null && response.appDetailList.size() > 0) {
                    dataManager.setAppinfoStatu(response.appDetailList, pushId);
                    // Stored on mAppInfo itself, so the same object, if cached, keeps the list.
                    mAppInfo.recommendList = response.appDetailList;
                    setRecommend();
                }else{
                    Toast.makeText(getApplicationContext(), "获取推荐失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 设置有多个推荐的view
     */
    private void setRecommend() {
        // The holders and the views are cleared together, so the index tags set below match
        // positions in both holders and recommendList.
        if(holders == null){
            holders = new ArrayList<>();
        }else{
            holders.clear();
        }
        mRecommend.removeAllViews();
        if (this.mAppInfo != null && this.mAppInfo.recommendList != null && this.mAppInfo.recommendList.size() > 0) {
            AppInfo recommA = null;
            for (int i = 0; i < mAppInfo.recommendList.size(); i++) {
                recommA = mAppInfo.recommendList.get(i);
                View root = View.inflate(this, R.layout.gridview_item, null);
                RecommViewHolder viewHolder = new RecommViewHolder(root, recommA);
                // The tag is the position in recommendList, which matches the holder's position
                // because holders are added in the same loop order.
                viewHolder.downBt.setTag(i);
                // Posted before holders.add, but handled later on the handler, by which time
                // getHolderById can find this holder and set its label.
                Message message = handler.obtainMessage(UPDATEPBCODE, recommA);
                handler.sendMessage(message);
                viewHolder.downBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object pos = v.getTag();
                        if (pos != null) {
                            int position = (int)pos;
                            AppInfo info = holders.get(position).ainfo;
                            // Other states do nothing.
                            if(info.state == AppInfo.DownState.NotDownload || info.state == AppInfo.DownState.Update || info.state == AppInfo.DownState.DownError){
                                checiPermAndDown(info);
                            } else if(info.state == AppInfo.DownState.InstallFinish){
                                ApkUtils.openApp(getApplicationContext(), info.packageName);
                            }else if(info.state == AppInfo.DownState.DownFinish){
                                ApkUtils.startInstall(getApplicationContext(), info.filePath);
                            }
                        }
                    }
                });
                viewHolder.icon.setTag(i);
                viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object pos = v.getTag();
                        if (pos != null) {
                            int position = (int) pos;
                            AppInfo info = holders.get(position).ainfo;
                            //跳转到推荐页面，还是用当前ActivIty
                            dataManager.putAppinfoToCache(info);
                            // The cached entry lets the new page skip the server request; no
                            // "data3" extra is put, so that page's pushId is 0.
                            Intent intent = new Intent(AppDetailActivity.this, AppDetailActivity.class);
                            intent.putExtra("dataa1", info.appId);
                            startActivity(intent);
                        }
                    }
                });
                mRecommend.addView(root);
                holders.add(viewHolder);
            }
        }
    }

    /**
     * Rebuilt by setRecommend in recommendList order; button and icon tags index into it, and
     * getHolderById searches it.
     */
    private List<RecommViewHolder> holders;

    /**
     * Binds one recommendation row: the icon, size and title are filled once at construction, and
     * ainfo is kept for clicks and state lookups.
     */
    private class RecommViewHolder {

        public ImageView icon;//应用图标
        public TextView title;//应用名称
        public TextView size;//大小
        public TextView downBt;//下载按钮
        public AppInfo ainfo;

        public RecommViewHolder(View view, AppInfo info){
            ainfo = info;
            icon = (ImageView)view.findViewById(R.id.iv_icon);
            title = (TextView)view.findViewById(R.id.tv_name);
            size = (TextView)view.findViewById(R.id.tv_size);
            downBt = (TextView)view.findViewById(R.id.tv_down);
            imageLoader.displayImage(info.appIcon, icon, options);
            size.setText(Formatter.formatFileSize(getApplicationContext(), info.size));
            title.setText(info.title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Screenshot views are created in code with no id, so they are matched by type before the
        // id switch.
        if (v instanceof ScreenShotsImageView) {
            int pos = (int) v.getTag();
            ScreenShotsPopu popu = new ScreenShotsPopu(this, pos, mAppInfo.screenshots);
            popu.showPop();
        } else {
            switch (v.getId()) {
                case R.id.ll_detail:
                    // A null tag or 1 means collapsed: expand to 50 lines and hide "more"; tag 0
                    // collapses back to 4 lines. The first tap always expands.
                    if(tvDetail.getTag() == null || (int)tvDetail.getTag() == 1){
                        tvDetail.setTag(0);
                        tvDetail.setMaxLines(50);
                        tvMore.setVisibility(View.GONE);
                    }else{
                        tvDetail.setTag(1);
                        tvDetail.setMaxLines(4);
                        tvMore.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.bt_down:
                    // Same state-to-action choice as the recommendation buttons: start a download,
                    // open the installed app, or install the downloaded file.
                    if(mAppInfo.state == AppInfo.DownState.NotDownload || mAppInfo.state == AppInfo.DownState.Update || mAppInfo.state == AppInfo.DownState.DownError){
                        // The progress area is shown in both cases; without the permission, the
                        // request is pending and the button text is reset to the download label.
                        // A refusal hides the progress area again.
                        if(checiPermAndDown(mAppInfo)){
                            setIsPrograss(true);
                        }else{
                            setIsPrograss(true);
                            download.setText(R.string.drararia_down);
                        }
                    }else if(mAppInfo.state == AppInfo.DownState.InstallFinish){
                        ApkUtils.openApp(getApplicationContext(), mAppInfo.packageName);
                    }else if(mAppInfo.state == AppInfo.DownState.DownFinish){
                        ApkUtils.startInstall(getApplicationContext(), mAppInfo.filePath);
                    }
                    break;
                case R.id.drararia_bt_cancel_down:
                    // Resets the bar and shows the download button again; the button label is left
                    // for a later state message.
                    downloadUtils.cancelDownTask(mAppInfo);
                    pb.setProgress(0);
                    setIsPrograss(false);
                    break;
                default:
                    LogUtil.e("未知click Id");
                    break;
            }
        }
    }

    /**
     * 设置是否显示进度条
     */
    private void setIsPrograss(boolean isPrograss){
        // true shows the progress area and the cancel button and hides the download button; false
        // makes the progress area INVISIBLE, so it keeps its space, and hides cancel with GONE.
        if(isPrograss){
            progressLayout.setVisibility(View.VISIBLE);
            cancelDown.setVisibility(View.VISIBLE);
            download.setVisibility(View.GONE);
        }else{
            progressLayout.setVisibility(View.INVISIBLE);
            cancelDown.setVisibility(View.GONE);
            download.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts instead of touching views, so the update runs on the handler's thread whatever thread
     * calls this.
     */
    @Override
    public void stateChange(AppInfo appinfo) {
        //更新UI
        handler.sendMessage(handler.obtainMessage(UPDATEPBCODE, appinfo));
    }

    /**
     * 更新ＵＩ
     */
    private void updateDtateUI(AppInfo appInfo) {
        LogUtil.e("updateDtateUI");
        if(mAppInfo != null){
            // e.g. downSize 2,500,000 of size 10,000,000 gives 0.25, so progress is 25.
            float progressF = ((float)appInfo.downSize/appInfo.size);
            int progress = (int)(progressF * 100);
            // The main area and a recommendation holder are checked separately, so an app shown in
            // both places updates both.
            boolean isCurrentApp = appInfo.appId.equals(mAppInfo.appId);
            RecommViewHolder holder = getHolderById(appInfo.appId);
            switch (appInfo.state) {
                case AppInfo.DownState.Downloading://正在下载
                    if(isCurrentApp){
                        if(progressLayout.getVisibility() != View.VISIBLE){
                            setIsPrograss(true);
                        }
                        // A non-positive downSize shows the generic downloading label; otherwise
                        // the text is "downloaded/total", both formatted as file sizes.
                        if(appInfo.downSize <= 0){
                            downState.setText(R.string.drararia_downloading);
                        }else{
                            downState.setText(Formatter.formatFileSize(this, appInfo.downSize) + "/" + Formatter.formatFileSize(this, appInfo.size));
                        }
                        percentage.setText(progress + "%");
                        pb.setProgress(progress);
                    }
                    if(holder != null){
                        holder.downBt.setText(R.string.drararia_downloading);
                    }
                    break;
                case AppInfo.DownState.Update:
                    if(isCurrentApp){
                        setIsPrograss(false);
                        download.setText(R.string.drararia_update);
                    }
                    if(holder != null){
                        holder.downBt.setText(R.string.drararia_update);
                    }
                    break;
                case AppInfo.DownState.NotDownload:
                    if(isCurrentApp){
                        setIsPrograss(false);
                        download.setText(R.string.drararia_down);
                    }
                    if(holder != null){
                        holder.downBt.setText(R.string.drararia_down);
                    }
                    break;
                case AppInfo.DownState.DownFinish:
                    if(isCurrentApp){
                        setIsPrograss(false);
                        download.setText(R.string.drararia_downfinish);
                    }
                    if(holder != null){
                        holder.downBt.setText(R.string.drararia_downfinish);
                    }
                    break;
                case AppInfo.DownState.DownError:
                    if(isCurrentApp){
                        setIsPrograss(false);
                        download.setText(R.string.drararia_down);
                    }
                    if(holder != null){
                        holder.downBt.setText(R.string.drararia_down);
                    }
                    break;
                // Installing, like InstallError below, shows the same download-finished label as
                // DownFinish.
                case AppInfo.DownState.Installing:
                    if(isCurrentApp){
                        setIsPrograss(false);
                        download.setText(R.string.drararia_downfinish);
                    }
                    if(holder != null){
                        holder.downBt.setText(R.string.drararia_downfinish);
                    }
                    break;
                case AppInfo.DownState.InstallFinish://已安装
                    if(isCurrentApp){
                        setIsPrograss(false);
                        download.setText(R.string.app_open);
                    }
                    if(holder != null){
                        holder.downBt.setText(R.string.app_open);
                    }
                    break;
                case AppInfo.DownState.InstallError:
                    if(isCurrentApp){
                        setIsPrograss(false);
                        download.setText(R.string.drararia_downfinish);
                    }
                    if(holder != null){
                        holder.downBt.setText(R.string.drararia_downfinish);
                    }
                    break;
                // Shows the progress area with the waiting text instead of byte counts; the bar
                // and percentage keep their last values.
                case AppInfo.DownState.Wait://等待
                    if(isCurrentApp){
                        setIsPrograss(true);
                        downState.setText(R.string.drararia_waitedown);
                    }
                    if(holder != null){
                        holder.downBt.setText(R.string.drararia_waitedown);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查是否有存储权限，有则添加下载任务
     */
    private boolean checiPermAndDown(AppInfo info){
        // Returns true only when the task was added now; false means the app waits in tempDown for
        // the permission answer.
        boolean isHave = false;
        if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITESDCARD_CODE)){
            downloadUtils.addDownTask(info);
            isHave = true;
        }else{
            tempDown = info;
            isHave = false;
        }
        return isHave;
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes, including the two from onCreate, are ignored.
        if(requestCode == WRITESDCARD_CODE){
            // Only one pending app is held, so a second request before this callback replaces the
            // first.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                downloadUtils.addDownTask(tempDown);
                tempDown = null;
            }else{
                tempDown = null;
                // Hides the progress area that the bt_down click showed before the permission
                // prompt.
                setIsPrograss(false);
                Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early for a missing id, so nothing was registered.
        if (dataManager != null) {
            dataManager.removeListener(this);
        }
    }

    /**
     * 根据id查找holder
     */
    private RecommViewHolder getHolderById(String id){
        // Linear scan returning the first holder whose app has this id, or null when there are no
        // recommendations; the id must not be null.
        RecommViewHolder found = null;
        if(holders != null && holders.size() > 0){
            for(RecommViewHolder holder : holders){
                if(id.equals(holder.ainfo.appId)){
                    found = holder;
                    break;
                }
            }
        }
        return found;
    }
}
