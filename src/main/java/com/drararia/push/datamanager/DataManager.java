/*
 * Keeps the process-wide in-memory view of apps: installed packages split into user and system
 * lists, running and finished downloads, registered listeners, and a cache of server records keyed
 * by appId. Construction scans installed packages and reloads stored records from the database.
 * Server replies then pass through setAppinfoStatu to take on local state, and notif fans state
 * changes out to listeners. The getters return the live lists, so callers change shared state
 * directly.
 */
package com.drararia.push.datamanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONArray;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.config.ConfigByDrararia;
import com.drararia.push.download.DownloadListner;
import com.drararia.push.http.response.AppDetailResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class DataManager {
    public ArrayList<AppInfo> appList = new ArrayList<>();
    public List<AppInfo> systemApp = new ArrayList<>();
    private Context mContext;
    private List<DownloadListner> downListeners = new ArrayList<>();
    private static DataManager mInstance;
    private HashMap<String,AppInfo> appInfoCach = new HashMap<>();
    private List<AppInfo> downloadingData = new ArrayList<>();
    private List<AppInfo> downFinishData = new ArrayList<>();

    private DataManager(Context context) {
        mContext = context;
        initData();
    }

    /**
     * The context from the first call is kept for the singleton's whole life; contexts passed in
     * later calls are ignored.
     */
    public static synchronized DataManager getInstance(Context context){
        if (mInstance == null)
            mInstance= new DataManager(context);
        return mInstance;
    }

    /**
     * Loads rows whose state is 0, DownFinish, Downloading or Wait, and keeps only those whose
     * filePath still exists on disk. All of them go into downFinishData whatever their state. A
     * DbException is printed and leaves downFinishData empty.
     */
    private void initData() {
        scannerInstalledApp();
        DbManager db = ConfigByDrararia.getDbManager(mContext);
        try{
            List<AppInfo> historyTasks = db.selector(AppInfo.class)
                    .where("state","=",0)
                    .or("state","=",AppInfo.DownState.DownFinish)
                    .or("state","=",AppInfo.DownState.Downloading)
                    .or("state","=",AppInfo.DownState.Wait)
                    .findAll();
            if (historyTasks!=null&&historyTasks.size()>0) {
                for (AppInfo appInfo : historyTasks) {
                    if (new File(appInfo.filePath).exists()) {
                        downFinishData.add(appInfo);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<AppInfo> getSystemApp() {
        // Rescans only while no system app has been found.
        if(systemApp.size() <= 0)
            scannerInstalledApp();
        return systemApp;
    }

    /**
     * Appends to appList and systemApp without clearing them first; a package whose label or
     * fields throw is skipped, because the add comes last.
     */
    private void scannerInstalledApp() {
        List<PackageInfo> pakList = mContext.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pakList.size(); i++) {
            PackageInfo pak = pakList.get(i);
            AppInfo tmpInfo = new AppInfo();
            try {
                tmpInfo.title = pak.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                tmpInfo.packageName = pak.packageName;
                tmpInfo.versionName = pak.versionName;
                tmpInfo.versionCode = pak.versionCode;
                if ((pak.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) == 0)//非系统应用
                    appList.add(tmpInfo);
                else//系统应用
                    systemApp.add(tmpInfo);
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Sends the ids as a JSON array under the key appId to the detail endpoint; the reply is
     * parsed as AppDetailResponse and handed to the callback.
     */
    public void getAppinfoForServer(String[] appIds , OkhttpResultCallback callback){
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        JSONArray appIdArray = new JSONArray();
        for(String appId : appIds){
            appIdArray.add(appId);
        }
        builder.postFromJson().url(ConfigByDrararia.APPDETAIL).putParams("appId",appIdArray);
        builder.build().execute(callback, AppDetailResponse.class);
    }

    /**
     * Two passes over the same objects. First, a server record that matches a finished or running
     * download takes that record's state and filePath. Then, for each installed user app with the
     * same packageName, install status replaces the state: installed versionCode 12 with server 15
     * gives Update, while server 12 or lower gives InstallFinish. Because this pass runs last,
     * install status wins over download status.
     */
    public void setAppinfoStatu(List<AppInfo> data,int pushId){
        List<AppInfo> temp = new ArrayList<>();
        temp.addAll(data);
        for (AppInfo cloudInfo : temp){
            if(downFinishData.contains(cloudInfo)||downloadingData.contains(cloudInfo)){
                AppInfo info2 = getAppInfoByIdFormFD(cloudInfo.appId);
                if(info2 != null){
                    cloudInfo.state = info2.state;
                    cloudInfo.filePath = info2.filePath;
                }
            }
        }
        for (AppInfo localInfo : appList){
            for (AppInfo cloudInfo : data) {
                cloudInfo.pushId = pushId;
                if(localInfo.packageName.equals(cloudInfo.packageName)){
                    if (localInfo.versionCode >= cloudInfo.versionCode) {//app已经安装
                        cloudInfo.state = AppInfo.DownState.InstallFinish;
                    } else {//app需要更新
                        cloudInfo.state = AppInfo.DownState.Update;
                    }
                }
            }
        }
    }

    /**
     * Finished downloads are searched before running ones, so a finished record wins when both
     * lists hold the appId; returns null when neither does.
     */
    private AppInfo getAppInfoByIdFormFD(String id){
        for(AppInfo info : downFinishData){
            if(id.equals(info.appId))
                return info;
        }
        for(AppInfo info : downloadingData){
            if(id.equals(info.appId))
                return info;
        }
        return null;
    }

    public AppInfo getAppInfoByIdFormPackageName(String id){
        for(AppInfo info : downFinishData){
            if(id.equals(info.packageName))
                return info;
        }
        for(AppInfo info : downloadingData){
            if(id.equals(info.packageName))
                return info;
        }
        return null;
    }

    /**
     * Calls stateChange on each listener in registration order, on the caller's thread.
     */
    public void notif(AppInfo info){
        if (downListeners.size() > 0) {
            for (DownloadListner listner : downListeners) {
                listner.stateChange(info);
            }
        }
    }


    /**
     * Duplicates are judged by the listener's equals.
     */
    public void addDownListener(DownloadListner listner){
        if(!downListeners.contains(listner)) downListeners.add(listner);
    }

    public void removeListener(DownloadListner listner){
        if(downListeners.contains(listner)) downListeners.remove(listner);
    }

    public List<DownloadListner> getDownListeners() {
        return downListeners;
    }

    /**
     * Removes every entry equal to info, meaning the same packageName and appId, through the
     * iterator so the list can shrink during the loop.
     */
    public void removeByDownloading(AppInfo info){
        Iterator<AppInfo> listIterator = getDownloadingData().iterator();
        while(listIterator.hasNext()){
            if(listIterator.next().equals(info)){
                listIterator.remove();
            }
        }
    }

    /**
     * Returns true and appends when no equal record is already downloading, and returns false
     * otherwise.
     */
    public boolean addDownData(AppInfo info){
        boolean flag;
        if(!getDownloadingData().contains(info)&&!getDownloadingData().contains(info)){
            flag = true;
            getDownloadingData().add(info);
        }else{
            flag = false;
        }
        return flag;
    }

    /**
     * Returns the first record with the given taskId, or null; a taskId of -1 matches any record
     * that was never given a task.
     */
    public AppInfo findAppByTaskId(List<AppInfo> data,long taskId){
        AppInfo info = null;
        for (AppInfo info1 : data){
            if(info1.taskId==taskId){
                info = info1;
                break;
            }
        }
        return info;
    }

    public List<AppInfo> getDownloadingData() {
        return downloadingData;
    }

    public List<AppInfo> getDownFinishData() {
        return downFinishData;
    }

    public void addAppToDownFinish(AppInfo info){
        this.downFinishData.add(info);
    }

    /**
     * A later record with the same appId replaces the earlier one.
     */
    public void putAppinfoToCache(AppInfo info) {
        appInfoCach.put(info.appId,info);
    }
    public void putAppinfoToCache(List<AppInfo> info) {
        for (AppInfo appInfo : info) {
            putAppinfoToCache(appInfo);
        }
    }

    /**
     * Scans the entries and returns the value whose key equals id, or null when there is none.
     */
    public AppInfo getAppInfoCachById(String id){
        AppInfo appInfo = null;
        for(Map.Entry<String,AppInfo> entry : appInfoCach.entrySet()){
            if(entry.getKey().equals(id)){
                appInfo = entry.getValue();
                break;
            }
        }
        return appInfo;
    }
}
