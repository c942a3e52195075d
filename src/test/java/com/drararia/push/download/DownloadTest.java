package com.drararia.push.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.db.DBUtils;
import com.drararia.custom_library.utils.MD5;
import com.drararia.push.PushTestBase;
import com.drararia.push.R;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.BaseActivity;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.config.ConfigByDrararia;
import com.drararia.push.datamanager.DataManager;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.JsonParser;
import okhttp3.OkhttpManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends PushTestBase {
    /**
     * Every state the download listener receives, in order. The listener is added in detail(),
     * after the page has loaded.
     */
    private final List<Integer> states = new ArrayList<>();

    /** The detail page, with the phone permissions that its start asks for already granted. */
    private Activity detail(String appId) throws Exception {
        // Only the phone permissions are granted here. Tests that want the download button to ask
        // for storage leave WRITE_EXTERNAL_STORAGE out.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_LOGS);
        Activity detail = open(new Intent(app, AppDetailActivity.class).putExtra(BaseActivity.DATA1, appId));
        DataManager.getInstance(app).addDownListener(info -> states.add(info.state));
        return detail;
    }

    private void tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Answers the permission request that the screen has open, as the system's dialog would. */
    private void answerPermission(Activity screen, boolean grant) throws Exception {
        // The permission request is an activity started for result. Its names are read back so the
        // answer covers exactly what was asked.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) {
            shadowOf(app).grantPermissions(names);
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1}));
        settle();
    }

    private AppInfo savedRow(String appId) throws Exception {
        return ConfigByDrararia.getDbManager(app).selector(AppInfo.class).where("appId", "=", appId).findFirst();
    }

    private void assertInstallStarted(String apkPath) {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apkPath, install.getData().getPath());
    }

    private static String button(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadSavesTheAppStartsItsInstallAndReportsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity detail = detail("1001");
        // There is no settle here, so the progress row can be checked while the download is still
        // running.
        detail.findViewById(R.id.bt_down).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_progress).getVisibility());
        settle();

        // Exactly these two states arrive, in this order.
        assertEquals(List.of(123, 127), states);
        assertEquals("安装", text(detail, R.id.bt_down));
        AppInfo row = savedRow("1001");
        assertEquals(127, row.state);
        assertEquals(row.md5, MD5.md5(row.filePath));
        assertInstallStarted(row.filePath);
        ReportEvent event = DBUtils.getInstance(app).findEventByState(0, ReportEvent.class).get(0);
        assertEquals("pushDownload", event.eventId);
        assertTrue(event.eventParams.contains("\"packageName\":\"com.example.starfarm\""));

        // A second tap on the install button starts the install again without a new download.
        tap(detail, R.id.bt_down);
        assertInstallStarted(row.filePath);
    }

    @Test
    public void progressEventsShowTheSizeThePercentageAndTheBarAndAWaitShowsWaiting() throws Exception {
        Activity detail = detail("1001");
        AppInfo info = new AppInfo();
        info.appId = "1001";
        // 512 of 2048 bytes gives 25%. The total shows in units of 1000 bytes: 2048 / 1000 shows
        // as 2.05 kB.
        info.size = 2048;
        info.downSize = 512;
        info.state = 123;
        // Progress is fed straight through notif, without any download.
        DataManager.getInstance(app).notif(info);
        settle();
        assertEquals("512 B/2.05 kB", text(detail, R.id.tv_state));
        assertEquals("25%", text(detail, R.id.tv_percentage));
        assertEquals(25, ((ProgressBar) detail.findViewById(R.id.pb)).getProgress());

        info.state = AppInfo.DownState.Wait;
        DataManager.getInstance(app).notif(info);
        settle();
        assertEquals("等待中", text(detail, R.id.tv_state));
    }

    @Test
    public void aWaitingAppShowsWaitingInItsRowAndAPausedOneDoesNot() throws Exception {
        RecyclerView rows = (RecyclerView) push("several-apps.json").findViewById(R.id.recyclerview);
        AppInfo waiting = new AppInfo();
        waiting.appId = "1002";
        waiting.packageName = "com.example.weather";
        waiting.state = AppInfo.DownState.Wait;
        DataManager.getInstance(app).notif(waiting);
        AppInfo paused = new AppInfo();
        paused.appId = "1003";
        paused.packageName = "com.example.ledger";
        paused.state = AppInfo.DownState.Paused;
        DataManager.getInstance(app).notif(paused);
        settle();
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.ll_progress).getVisibility());
        assertEquals("等待中", button(rows.getChildAt(1), R.id.tv_state));
        assertEquals("取消", button(rows.getChildAt(1), R.id.tv_down));
        // Row 2 is the paused 1003, and its progress row stays hidden.
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.ll_progress).getVisibility());
    }

    @Test
    public void withoutThePermissionItIsAskedRefusingToastsAndGrantingDownloads() throws Exception {
        Activity detail = detail("1001");
        tap(detail, R.id.bt_down);
        answerPermission(detail, false);
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        // Refusing starts no download, so no state arrives.
        assertTrue(states.isEmpty());

        tap(detail, R.id.bt_down);
        answerPermission(detail, true);
        assertEquals("安装", text(detail, R.id.bt_down));
    }

    @Test
    public void cancelDuringTheDownloadStopsItsCallAndInstallsNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity detail = detail("1001");
        // The socket accepts but never answers, which keeps the download call running so cancel
        // hits it mid-download.
        try (ServerSocket silent = new ServerSocket(0)) {
            useProxyPort(silent.getLocalPort());
            detail.findViewById(R.id.bt_down).performClick();
            okhttp3.Dispatcher calls = OkhttpManager.getInstance().getmOkHttpClient().dispatcher();
            waitFor(() -> calls.runningCallsCount() == 1);
            // already in the list: not queued again
            assertFalse(DownloadUtils.getInstance(app).addDownTask(DataManager.getInstance(app).getDownloadingData().get(0)));
            detail.findViewById(R.id.drararia_bt_cancel_down).performClick();
            // The cancelled call ends on OkHttp's own thread. The pause gives it time to leave the
            // running count.
            Thread.sleep(500);
            assertEquals(0, calls.runningCallsCount());
        }
        settle();
        // Only 126 arrives, and no progress or finished state.
        assertEquals(List.of(126), states);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_down).getVisibility());
        assertEquals("下载", text(detail, R.id.bt_down));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPackageThatDoesNotMatchItsMd5IsNotInstalled() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String weather = new String(Files.readAllBytes(Paths.get("stubs/catalog/1002.json")), StandardCharsets.UTF_8);
        // another app's package at its address
        AppInfo info = JsonParser.parseModel(weather.replace("app-1002.apk", "app-1003.apk"), AppInfo.class);
        DataManager.getInstance(app).putAppinfoToCache(info);
        Activity detail = detail("1002");
        tap(detail, R.id.bt_down);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(128, (int) states.get(states.size() - 1));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A failed check leaves no saved row behind.
        assertNull(savedRow("1002"));
    }

    @Test
    public void aFailedDownloadOrTooLittleSpaceEndsIn128WithAToast() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity detail = detail("1004");
        tap(detail, R.id.bt_down);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(128, (int) states.get(states.size() - 1));

        // With no free blocks at the download path the space check fails before any request. It
        // gives its own toast and a single 128.
        ShadowStatFs.registerStats(ConfigByDrararia.getDownPath(app), 1000, 0, 0);
        states.clear();
        tap(detail, R.id.bt_down);
        assertEquals("存储卡空间不足", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(128), states);
        assertEquals("下载", text(detail, R.id.bt_down));
    }

    @Test
    public void installedAppsShowOpenOrUpdateByVersionCodeAndOpenTheirApp() throws Exception {
        // Version codes 3 and 1 give open for 1001 and update for 1002. The uninstalled 1003 shows
        // download.
        install("com.example.starfarm", 3, "星际农场", "");
        install("com.example.weather", 1, "天气通", "");
        ComponentName main = new ComponentName("com.example.starfarm", "com.example.starfarm.Main");
        // The launcher filter lets the package manager resolve a launch intent, so open starts
        // Main.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        Activity list = push("several-apps.json");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        assertEquals("打开", button(rows.getChildAt(0), R.id.tv_down));
        assertEquals("更新", button(rows.getChildAt(1), R.id.tv_down));
        assertEquals("下载", button(rows.getChildAt(2), R.id.tv_down));

        rows.getChildAt(0).findViewById(R.id.tv_down).performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void aRowOrARecommendationFollowsItsOwnAppAndARestartKeepsTheDownload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = push("several-apps.json");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        rows.getChildAt(1).findViewById(R.id.tv_down).performClick();
        settle();
        // Only the tapped row's app is downloaded, and row 0 stays at download.
        assertEquals("下载", button(rows.getChildAt(0), R.id.tv_down));
        assertEquals("安装", button(rows.getChildAt(1), R.id.tv_down));
        assertInstallStarted(savedRow("1002").filePath);

        Activity detail = detail("1001");
        ViewGroup recommend = (ViewGroup) detail.findViewById(R.id.ll_recommend);
        recommend.getChildAt(1).findViewById(R.id.tv_down).performClick();
        settle();
        assertEquals("安装", button(recommend.getChildAt(1), R.id.tv_down));
        // Recommendation 0 is the app downloaded from the list, so it also shows install. The
        // page's own app 1001 does not.
        assertEquals("安装", button(recommend.getChildAt(0), R.id.tv_down));
        assertEquals("下载", text(detail, R.id.bt_down));

        // a restart: the app's data is read again
        clear(DataManager.class, "mInstance");
        // Only DataManager was dropped, not the database, so the saved downloads show install
        // again in rows 1 and 2.
        RecyclerView restarted = (RecyclerView) push("several-apps.json").findViewById(R.id.recyclerview);
        assertEquals("下载", button(restarted.getChildAt(0), R.id.tv_down));
        assertEquals("安装", button(restarted.getChildAt(1), R.id.tv_down));
        assertEquals("安装", button(restarted.getChildAt(2), R.id.tv_down));
    }
}
