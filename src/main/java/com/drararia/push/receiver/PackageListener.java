package com.drararia.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.drararia.analytics.MobclickAgent;
import com.drararia.custom_library.utils.MD5;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.config.ConfigByDrararia;
import com.drararia.push.datamanager.DataManager;

import java.util.HashMap;
import java.util.Map;

import org.xutils.DbManager;

/**
 * Reports package installs and removals to analytics. It separates apps that came through a push
 * download from ones the user installed or removed.
 */
public class PackageListener extends BroadcastReceiver {

    private Context mContext;
    private DbManager dbManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        mContext = context;
        dbManager = ConfigByDrararia.getDbManager(context);
        DataManager dataManager =  DataManager.getInstance(context);

        // The data string has the form "package:<name>", so stripping the prefix leaves the
        // package name.
        String packageName = intent.getDataString().replace("package:", "");
        AppInfo appInfo = dataManager.getAppInfoByIdFormPackageName(packageName);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // report runs first, while the database row is still DownFinish, which the install
            // branch looks for.
            report(packageName,ACTION_INSTALL);
            if(appInfo != null) {
                appInfo.state = AppInfo.DownState.InstallFinish;
                dataManager.notif(appInfo);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            report(packageName,ACTION_UNINSTALL);
        }
        MobclickAgent.onKillProcess(context);
    }

    /**
     * Not final; the values only need to differ.
     */
    private static int ACTION_INSTALL = 1;
    private static int ACTION_UNINSTALL = 2;

    private void report(String packageName, int action) {
        PackageManager pm = mContext.getPackageManager();
        try {
            if (action == ACTION_UNINSTALL) {
                // On removal, only a row already marked InstallFinish counts as a push app.
                // Deleting it means a later reinstall of the same package is reported as a user
                // install.
                AppInfo appInfo = dbManager.selector(AppInfo.class).where("packageName", "=", packageName)
                        .and("state", "=", AppInfo.DownState.InstallFinish).findFirst();

                if (appInfo != null && packageName.equals(appInfo.packageName)) {
                    dbManager.delete(appInfo);

                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("pushId", appInfo.pushId);
                    paramsMap.put("packageName", appInfo.packageName);
                    paramsMap.put("appName", appInfo.title);
                    MobclickAgent.onEvent(mContext, "pushUninstall", paramsMap);//卸载上报
                } else {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("packageName", packageName);
                    MobclickAgent.onEvent(mContext, "userUninstall", paramsMap);//卸载上报
                }
            } else {
                AppInfo appInfo = dbManager.selector(AppInfo.class).where("packageName", "=", packageName)
                        .and("state", "=", AppInfo.DownState.DownFinish).findFirst();
                // Applies the same MD5.md5 used on the download path to the installed APK's path.
                // Only a match with the stored md5 counts as a push install; anything else falls
                // through to userInstall.
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                String DownPkgPath = info.sourceDir;
                String md5 = MD5.md5(DownPkgPath);
                if (appInfo != null && md5.equals(appInfo.md5)) {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("pushId", appInfo.pushId);
                    paramsMap.put("packageName", appInfo.packageName);
                    paramsMap.put("appName", appInfo.title);
                    MobclickAgent.onEvent(mContext, "pushInstall", paramsMap);//安装上报

                    // Moving the row to InstallFinish is what lets the uninstall branch find it
                    // later.
                    appInfo.state = AppInfo.DownState.InstallFinish;
                    dbManager.update(appInfo);
                } else {
                    try {
                        ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                        String appName = ai.loadLabel(pm).toString();
                        Map<String, Object> paramsMap = new HashMap<String, Object>();
                        paramsMap.put("packageName", packageName);
                        paramsMap.put("appName", appName);
                        MobclickAgent.onEvent(mContext, "userInstall", paramsMap);//安装上报
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, including a package that is no longer present, is logged and sends
            // no event.
            e.printStackTrace();
        }
    }
}
