/*
 * Maps one recorded app action to a row of the xUtils table "rctionReport", with nested integer
 * codes for the action kind and the report state.
 */
package com.drararia.push.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * this is server to report action
 */
@Table(name = "rctionReport")
public class ActionReport {

    @Column(isId = true, name = "id")
    public int id;

    @Column(name = "md5")
    public String md5;

    @Column(name = "type")
    public int type = 1;

    @Column(name = "name")
    public String name = "";

    @Column(name = "packageName")
    public String packageName = "";

    /**
     * Starts at ReportStatu.NOT_REPORT (1); the other codes are REPORT_SUCCESS (2) and
     * REPORT_ERROR (3).
     */
    @Column(name = "reportStatu")
    public int reportStatu = ReportStatu.NOT_REPORT;

    /**
     * Holds one of the Action codes, 1 for DOWNLOAD through 5 for CLOSE; it has no default, so a
     * new row holds 0.
     */
    @Column(name = "action")
    public int action;

    @Column(name = "time")
    public long time;

    @Column(name = "appId")
    public String appId = "";

    @Column(name = "errorCount")
    public int errorCount = 0;

    public static class Action {
        public static int DOWNLOAD = 1;
        public static int INSTALL = 2;
        public static int UNINSTALL = 3;
        public static int OPEN = 4;
        public static int CLOSE = 5;
    }

    public static class ReportStatu {
        public static int NOT_REPORT = 1;
        public static int REPORT_SUCCESS = 2;
        public static int REPORT_ERROR = 3;
    }
}
