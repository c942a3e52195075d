package com.drararia.analytics.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import com.drararia.analytics.AnalyticsConfig;
import com.drararia.analytics.MobclickAgent;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.db.DBUtils;
import com.drararia.push.PushTestBase;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ReportManagerTest extends PushTestBase {

    private void event(String eventId) {
        MobclickAgent.onEvent(app, eventId, Collections.<String, Object>singletonMap("packageName", "com.example.ledger"));
    }

    private List<ReportEvent> stored() {
        return DBUtils.getInstance(app).findEventByState(0, ReportEvent.class);
    }

    /** The meta-data of the app's manifest, as PackageManager gives it. */
    private ApplicationInfo manifest() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    }

    private List<String> sentTo(String endpoint) {
        return stub.received.stream().filter(line -> line.startsWith(endpoint + " ")).collect(Collectors.toList());
    }

    private long received(String endpoint) {
        return sentTo(endpoint).size();
    }

    @Test
    public void eventsAreSentPastTwentyOrOnKillProcessWithTheUuidThatIsKept() throws Exception {
        manifest().metaData.putInt("channelId", 1);
        for (int i = 1; i <= 20; i++) {
            event("event" + i);
        }
        assertEquals(20, stored().size());
        event("event21");
        waitFor(() -> stored().isEmpty());
        String sent = sentTo("customEvents").get(0);
        assertTrue(sent, sent.contains("event1\"") && sent.contains("event21"));
        String uuid = AnalyticsConfig.getByPreferences(app, "uuid");
        assertTrue(sent.contains("\"uuid\":\"" + uuid + "\""));
        assertTrue(sentTo("deviceReport").get(0).contains("\"channelId\":\"1\""));

        // two reports at once send each event once
        MobclickAgent.onEvent(app, "userInstall", Collections.<String, Object>singletonMap("appName", "记账本 & 计算器+ 100%"));
        MobclickAgent.onKillProcess(app);
        MobclickAgent.onKillProcess(app);
        waitFor(() -> stored().isEmpty());
        Thread.sleep(300);
        assertEquals(2, received("customEvents"));
        assertTrue(sentTo("customEvents").get(1).contains("记账本 & 计算器+ 100%"));
        assertEquals(1, received("deviceReport"));
    }

    @Test
    public void aFailedReportCountsItsErrorsAndIsDroppedPastTheRetryCount() throws Exception {
        event("pushDownload");
        MobclickAgent.onKillProcess(app);
        waitFor(() -> stored().isEmpty());
        try (ServerSocket closed = new ServerSocket(0)) {
            useProxyPort(closed.getLocalPort());
        }
        event("pushInstall");
        for (int errors = 1; errors <= AnalyticsConfig.retryCount; errors++) {
            MobclickAgent.onKillProcess(app);
            int expected = errors;
            waitFor(() -> stored().get(0).errorCount == expected);
        }
        MobclickAgent.onKillProcess(app);
        waitFor(() -> stored().isEmpty());
        assertEquals(1, received("customEvents"));
    }

    @Test
    public void errorReportsAreSentToTheErrorLog() throws Exception {
        ReportManager reports = ReportManager.getInstance(app);
        reports.addReportError("下载地址无效");
        reports.addReportError(new IllegalStateException("boom"));
        reports.reportAll();
        waitFor(() -> received("errorMsgLogs") == 1);
        String sent = String.join("\n", stub.received);
        assertTrue(sent, sent.contains("下载地址无效") && sent.contains("IllegalStateException: boom") && sent.contains("version: 1.0"));
    }

    @Test
    public void aDeviceTokenIsSentOnceAndAgainWhenItChanges() throws Exception {
        // a manifest without meta-data
        manifest().metaData = null;
        ReportManager reports = ReportManager.getInstance(app);
        reports.reportDeviceTonken("token-1");
        waitFor(() -> received("deviceTokenReport") == 1);
        reports.reportDeviceTonken("token-1");
        reports.reportDeviceTonken("token-2");
        waitFor(() -> received("deviceTokenReport") == 2);
        Thread.sleep(500);
        assertEquals(2, received("deviceTokenReport"));
        assertTrue(sentTo("deviceTokenReport").get(0).contains("\"deviceToken\":\"token-1\""));
        assertTrue(sentTo("deviceTokenReport").get(1).contains("\"deviceToken\":\"token-2\""));
    }
}
