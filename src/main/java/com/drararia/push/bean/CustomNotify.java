/*
 * Describes a notification as an xUtils row in table "customNotify" that can also be serialized;
 * newInstance builds one from JSON with fastjson, and NotifyStatus holds its status codes.
 */
package com.drararia.push.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "customNotify")
public class CustomNotify implements Serializable {

    @Column(name = "icon")
    public String icon = "";

    @Column(name = "bigIcon")
    public String bigIcon;

    @Column(name = "ticke")
    public String ticke = "";

    @Column(name = "text")
    public String text = "";

    @Column(name = "title")
    public String title = "";

    /**
     * Unlike the other text columns this holds an array of strings and has no default, so it stays
     * null unless set.
     */
    @Column(name = "appId")
    public String[] appId;

    @Column(name = "isClick")
    public boolean isClick = false;

    @Column(name = "webUrl")
    public String webUrl = "";

    @Column(name = "status")
    public int status;

    @Column(name = "pushId")
    public int pushId = 0;

    @Column(name = "notifyTime")
    public long notifyTime;

    @Column(name = "effectiveTime")
    public long effectiveTime;

    /**
     * Fills the public fields from JSON keys of the same name; keys missing from the input leave
     * the field defaults.
     */
    public static CustomNotify newInstance(String data) {
        return JSON.parseObject(data, CustomNotify.class);
    }

    public static class NotifyStatus {
        public static final int NOT_NOTIFY = 1;
        public static final int NOTIFY_SUCCESS = 2;
        public static final int REPORT_SUCEESS = 3;
        public static final int REPORT_ERROR = 4;
    }
}
