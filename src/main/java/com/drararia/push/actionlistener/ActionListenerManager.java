package com.drararia.push.actionlistener;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.drararia.push.config.ConfigByDrararia;
import com.drararia.push.receiver.CheckListenerReceiver;
import com.drararia.push.receiver.PackageListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks the installed packages every CHECK_TIME_INV, so that installs and removals that no
 * broadcast brought still reach PackageListener.
 */
public class ActionListenerManager {

    private static ActionListenerManager mInstance;
    private Context mContext;

    private ActionListenerManager(Context context) {
        mContext = context.getApplicationContext();
        PendingIntent check = PendingIntent.getBroadcast(mContext, 0,
                new Intent(mContext, CheckListenerReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), ConfigByDrararia.CHECK_TIME_INV, check);
    }

    public static synchronized ActionListenerManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ActionListenerManager(context);
        }
        return mInstance;
    }

    /**
     * Saves the installed packages and hands each one added or removed since the last check to
     * PackageListener; the first check only saves them.
     */
    public void checkTimer() {
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        String saved = ConfigByDrararia.getByPreferences(mContext, ConfigByDrararia.PRE_PACKAGES);
        ConfigByDrararia.saveByPreferences(mContext, ConfigByDrararia.PRE_PACKAGES, TextUtils.join(",", packages));
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        List<String> before = Arrays.asList(saved.split(","));
        for (String packageName : packages) {
            if (!before.contains(packageName)) {
                notifyListener(Intent.ACTION_PACKAGE_ADDED, packageName);
            }
        }
        for (String packageName : before) {
            if (!packages.contains(packageName)) {
                notifyListener(Intent.ACTION_PACKAGE_REMOVED, packageName);
            }
        }
    }

    private void notifyListener(String action, String packageName) {
        new PackageListener().onReceive(mContext, new Intent(action, Uri.parse("package:" + packageName)));
    }
}
