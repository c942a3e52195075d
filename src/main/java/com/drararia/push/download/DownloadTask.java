package com.drararia.push.download;

import android.content.Context;
import android.widget.Toast;

import com.drararia.analytics.MobclickAgent;
import com.drararia.custom_library.utils.ApkUtils;
import com.drararia.custom_library.utils.MD5;
import com.drararia.push.R;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.config.ConfigByDrararia;
import com.drararia.push.datamanager.DataManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkhttpManager;
import okhttp3.OkhttpResultCallback;
import okhttp3.progress.ProgressListener;

import org.xutils.ex.DbException;

/**
 * Runs one download of mDownAppInfo and moves its state to Downloading, then DownFinish or
 * DownError. Each change goes out through DataManager.notif.
 */
public class DownloadTask implements Runnable {

    private AppInfo mDownAppInfo;
    private Context mContext;
    private DataManager mDataManager;

    /**
     * Every callback checks this flag. Once it is set, later errors, completion and progress
     * change no state and show no toast.
     */
    public boolean cancel = false;

    private long preNotifyTime = 0;
    /**
     * Minimum gap, in milliseconds, between progress notifications.
     */
    private long notifyInverTime = 500;

    public DownloadTask(AppInfo appInfo, Context context) {
        this.mDownAppInfo = appInfo;
        this.mContext = context;
        mDataManager = DataManager.getInstance(mContext);
    }

    @Override

    public void run() {
        OkhttpManager okhttpManager = OkhttpManager.getInstance();
        okhttpManager.downloadAsyn(mDownAppInfo.downloadUrl,
                ConfigByDrararia.getDownPath(mContext).toString(), mDownAppInfo.appId, new OkhttpResultCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        if(!cancel){
                            mDataManager.removeByDownloading(mDownAppInfo);

                            mDownAppInfo.state = AppInfo.DownState.DownError;

                            mDataManager.notif(mDownAppInfo);

                            Toast.makeText(mContext, R.string.drararia_downerror, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(int code, Object object) {


                        if(!cancel){
                            // a package that doesn't match the md5 of its app is not installed
                            if (!MD5.md5((String) object).equals(mDownAppInfo.md5)) {
                                // A hash mismatch takes the same path as a network error. The
                                // entry leaves the downloading list and is marked DownError, and
                                // no install starts.
                                onError(code, "md5");
                                return;
                            }
                            mDataManager.removeByDownloading(mDownAppInfo);
                            mDataManager.addAppToDownFinish(mDownAppInfo);

                            // The callback object is the downloaded file's path. It is stored
                            // before the row is saved, so both the database and startInstall see
                            // it.
                            mDownAppInfo.filePath = (String) object;

                            mDownAppInfo.state = AppInfo.DownState.DownFinish;
                            try {
                                // A failed save is only logged. Notification and install still go
                                // ahead, so the stored row can lag behind the in-memory state.
                                ConfigByDrararia.getDbManager(mContext).saveOrUpdate(mDownAppInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            mDataManager.notif(mDownAppInfo);

                            ApkUtils.startInstall(mContext, mDownAppInfo.filePath);
                            Map<String, Object> paramsMap = new HashMap<String, Object>();
                            paramsMap.put("pushId", mDownAppInfo.pushId);
                            paramsMap.put("packageName", mDownAppInfo.packageName);
                            paramsMap.put("appName", mDownAppInfo.title);
                            MobclickAgent.onEvent(mContext, "pushDownload", paramsMap);//活动上报
                        }
                    }
                }, new ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {

                        if(cancel){
                            return;
                        }

                        mDownAppInfo.downSize = (int) progress;
                        mDownAppInfo.state = AppInfo.DownState.Downloading;

                        long currentNotifyTime = System.currentTimeMillis();

                        // preNotifyTime starts at 0, so the first callback always notifies. After
                        // that, callbacks at t, t+200 and t+600 ms notify only at t and t+600. The
                        // final one (done) always notifies.
                        if( (currentNotifyTime - preNotifyTime) > notifyInverTime || done){
                            mDataManager.notif(mDownAppInfo);

                            preNotifyTime = currentNotifyTime;
                        }
                    }
                });

    }
}
