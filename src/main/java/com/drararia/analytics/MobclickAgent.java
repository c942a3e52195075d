package com.drararia.analytics;

import android.content.Context;

import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.report.ReportManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * The app's way into the analytics reports.
 */
public class MobclickAgent {

    /**
     * Stores a custom event (type 3) with its parameters as JSON; ReportManager sends it later.
     */
    public static void onEvent(Context context, String eventId, Map<String, Object> params) {
        ReportEvent event = new ReportEvent();
        event.type = 3;
        event.eventId = eventId;
        event.eventParams = new JSONObject(params).toString();
        event.time = System.currentTimeMillis();
        ReportManager.getInstance(context.getApplicationContext()).addReportEvent(event);
    }

    /**
     * Sends everything stored so far.
     */
    public static void onKillProcess(Context context) {
        ReportManager.getInstance(context.getApplicationContext()).reportAll();
    }
}
