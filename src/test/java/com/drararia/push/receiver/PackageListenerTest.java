package com.drararia.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drararia.push.PushTestBase;
import com.drararia.push.R;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.config.ConfigByDrararia;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class PackageListenerTest extends PushTestBase {

    /** Sends the system's package broadcast to the receivers whose manifest filters take it. */
    private void broadcast(String action, String packageName) {
        // The package: data URI is what the receivers' package filters match.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Sent by class name to each matching receiver. Idling the main looper then runs
            // onReceive before results are read.
            app.sendBroadcast(new Intent(intent).setClassName(app, receiver.activityInfo.name));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the stats stub has been sent events holding each of these texts. */
    private void waitForReported(String... texts) throws Exception {
        waitFor(() -> {
            // Reports arrive in the background, so the received events are joined and checked
            // again on every pass.
            String reported = String.join("\n", stub.received);
            for (String text : texts) {
                if (!reported.contains(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    private AppInfo savedRow(String packageName) throws Exception {
        return ConfigByDrararia.getDbManager(app).selector(AppInfo.class).where("packageName", "=", packageName).findFirst();
    }

    private static TextView rowButton(RecyclerView rows, int position) {
        return (TextView) rows.getChildAt(position).findViewById(R.id.tv_down);
    }

    @Test
    public void installingDownloadedAppsMarksThemOpenAndRemovingOneDeletesItsRow() throws Exception {
        Activity list = push("several-apps.json");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // Both apps are downloaded first, so each has a saved row whose file path the installs
        // below give as sourceDir.
        rowButton(rows, 0).performClick();
        settle();
        rowButton(rows, 1).performClick();
        settle();

        // The installed sourceDir is the downloaded file, and that is what turns the row to 130
        // rather than counting a user install.
        install("com.example.weather", 3, "天气通", savedRow("com.example.weather").filePath);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.weather");
        install("com.example.starfarm", 3, "星际农场", savedRow("com.example.starfarm").filePath);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.starfarm");
        assertEquals(130, savedRow("com.example.weather").state);
        assertEquals(130, savedRow("com.example.starfarm").state);
        assertEquals("打开", rowButton(rows, 0).getText().toString());
        assertEquals("打开", rowButton(rows, 1).getText().toString());

        shadowOf(app.getPackageManager()).removePackage("com.example.weather");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.weather");
        assertNull(savedRow("com.example.weather"));
        waitForReported("pushInstall", "pushUninstall");
        // Neither install was counted as the user's.
        assertFalse(String.join("\n", stub.received).contains("userInstall"));
    }

    @Test
    public void otherInstallsAndRemovalsAreReportedAsTheUsers() throws Exception {
        Activity list = push("several-apps.json");
        rowButton((RecyclerView) list.findViewById(R.id.recyclerview), 0).performClick();
        settle();
        // the same package from another APK than the one downloaded
        install("com.example.starfarm", 3, "星际农场", "stubs/files/app-1002.apk");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.starfarm");
        install("com.example.other", 1, "其他应用", "");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        shadowOf(app.getPackageManager()).removePackage("com.example.other");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.other");

        assertEquals(127, savedRow("com.example.starfarm").state);
        waitForReported("userInstall", "星际农场", "其他应用", "userUninstall");
        assertFalse(String.join("\n", stub.received).contains("pushInstall"));
    }

    @Test
    public void thePeriodicCheckHandsChangesThatNoBroadcastBroughtToTheListener() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm check = shadowOf(alarms).getNextScheduledAlarm();
        // The check alarm is already scheduled once the app has started, repeating every
        // CHECK_TIME_INV.
        assertEquals(ConfigByDrararia.CHECK_TIME_INV, check.interval);
        check.operation.send();
        // This first run comes before any change, so the install below is the only change the next
        // run can find.
        shadowOf(Looper.getMainLooper()).idle();

        // No broadcast is sent, so only the periodic check can notice this install.
        install("com.example.other", 1, "其他应用", "");
        check.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        waitForReported("userInstall", "其他应用");

        shadowOf(app.getPackageManager()).removePackage("com.example.other");
        check.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        waitForReported("userUninstall", "com.example.other");
    }
}
