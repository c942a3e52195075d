/*
 * Checks free space in the download directory, then runs app downloads on a three-thread pool, and
 * cancels them again. State changes go through the DataManager singleton. A failed check or a
 * cancel sets the AppInfo state and calls notif. A successful add registers the entry with
 * addDownData before a DownloadTask is submitted and tracked by appId in taskMap.
 */
package com.drararia.push.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.drararia.custom_library.utils.LogUtil;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.config.ConfigByDrararia;
import com.drararia.push.datamanager.DataManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import okhttp3.OkhttpManager;

public class DownloadUtils {
    private static DownloadUtils mInstance;
    private Context mContext;
    private ScheduledThreadPoolExecutor pool;
    private Map<String, DownloadTask> taskMap;


    /**
     * Lazily creates the single instance, and only the context passed on the first call is kept.
     */
    public static synchronized DownloadUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadUtils(context);
        }
        return mInstance;
    }


    private DownloadUtils(Context context) {
        mContext = context;
        DataManager.getInstance(mContext);
        // Three core threads, so at most three downloads run at once and the rest wait in the
        // queue.
        pool = new ScheduledThreadPoolExecutor(3);
        taskMap = new HashMap<>();
    }


    public boolean addDownTask(final AppInfo appInfo) {
        boolean ok = false;
        String error = "";
        // checkStorage returns null when there is enough space, and TextUtils.isEmpty treats null
        // as empty, so the else branch runs.
        error = checkStorage(appInfo.size);

        if (!TextUtils.isEmpty(error)) {  // 如果存储卡不可用或空间不足
            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            appInfo.state = AppInfo.DownState.DownError;
            DataManager.getInstance(mContext).notif(appInfo);
        } else {
            ok = DataManager.getInstance(mContext).addDownData(appInfo);
            if (ok) {
                DownloadTask task = new DownloadTask(appInfo, mContext);
                pool.execute(task);
                // Keyed by appId, so a later task with the same id replaces the earlier map entry.
                taskMap.put(appInfo.appId, task);
            } else {
                LogUtil.e("已在下载列表中");
            }
        }
        return ok;
    }

    public boolean cancelDownTask(AppInfo appInfo) {
        DownloadTask task = taskMap.get(appInfo.appId);
        if (task != null) {
            task.cancel = true;
            // remove only takes a task out of the queue if it has not started; a running task
            // depends on the cancel flag and the tag cancel below.
            pool.remove(task);
            taskMap.remove(appInfo.appId);
        }
        //这里取消下载
        OkhttpManager.getInstance().cancelTag(appInfo.appId);
        DataManager.getInstance(mContext).removeByDownloading(appInfo);
        appInfo.state = AppInfo.DownState.NotDownload;
        DataManager.getInstance(mContext).notif(appInfo);
        // Returns true even when no task was tracked.
        return true;
    }

    public void removeDownTaskMap(String appId) {
        taskMap.remove(appId);
    }


    private String checkStorage(long length) {
        StringBuffer buff = new StringBuffer();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
            buff.append("没有发现存储卡");
        } else {
            File file = ConfigByDrararia.getDownPath(mContext);
            StatFs statFs = new StatFs(file.getAbsolutePath());
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getAvailableBlocks();
            // For example, 4096-byte blocks with 1000 available give 4,096,000 bytes, so a
            // 5,000,000-byte app gets the insufficient-space message.
            long availableBytes = blockCount * blockSize;
            // 如果可获得空间足够，则直接返回；否则，提示失败
            if (length > availableBytes) {
                buff.append("存储卡空间不足");
            } else {
                return null;
            }
        }
        return buff.toString();
    }


}
