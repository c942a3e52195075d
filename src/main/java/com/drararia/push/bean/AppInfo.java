/*
 * Describes one app both as a persisted row of the xUtils table appinfo and as a server response
 * object. It carries store metadata, version, download location and a state code from DownState.
 * DataManager builds these records from installed packages and server replies. It compares them
 * through equals on packageName plus appId, and rewrites state, filePath and pushId as it merges
 * the local and server views.
 */
package com.drararia.push.bean;

import java.util.Arrays;
import java.util.List;

import okhttp3.BaseResponseP;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "appinfo")
public class AppInfo extends BaseResponseP{

    /**
     * Integer codes stored in the state column; NotDownload is the default for a fresh record, and
     * DataManager sets Update or InstallFinish by comparing version codes with the installed
     * package.
     */
    public static class DownState{
        public final static int Downloading = 0x7b;
        public final static int Update = 0x7c;
        public final static int DownFinish = 0x7f;
        public final static int DownError = 0x80;
        public final static int Installing = 0x81;
        public final static int InstallFinish = 0x82;
        public final static int InstallError = 0x83;
        public final static int Wait = 0x84;
        public final static int Paused = 0x85;
        public final static int NotDownload = 0x7e;
    }

    /**
     * Primary key column for the xUtils database.
     */
    @Column(isId = true,name = "id")
    public int id;
    @Column(name = "appId")
    public String appId="";
    @Column(name = "pushId")
    public int pushId = 0;
    @Column(name = "appIcon")
    public String appIcon;
    @Column(name = "backgroundIcon")
    public String backgroundIcon;
    @Column(name = "title")
    public String title="";
    @Column(name = "score")
    public float score = 0;
    @Column(name = "size")
    public long size = 0;
    @Column(name = "downloadVl")
    public int downloadVl = 0;
    @Column(name = "screenshots")
    public String description="";
    @Column(name = "screenshot")
    public List<String> screenshots;
    @Column(name = "packageName")
    public String packageName="";
    @Column(name = "md5")
    public String md5="";
    @Column(name = "downloadUrl")
    public String downloadUrl="";
    @Column(name = "versionName")
    public String versionName="";
    @Column(name = "versionCode")
    public int versionCode;
    @Column(name = "type")
    public String type="";
    @Column(name = "recommends")
    public String[] recommends;
    /**
     * Starts as NotDownload; DataManager copies it from a finished or running download and reloads
     * rows in Downloading, DownFinish or Wait state at startup.
     */
    @Column(name = "state")
    public int state = DownState.NotDownload;
    @Column(name = "filePath")
    public String filePath = "";
    @Column(name = "downSize")
    public int downSize = 0;
    /**
     * Stays -1 until a download task is attached; findAppByTaskId looks records up by this value.
     */
    @Column(name = "taskId")
    public long taskId = -1;


    public List<AppInfo> recommendList;

    /**
     * Two records are equal when both packageName and appId match; every other field, including
     * state and versionCode, is ignored, and the contains and remove checks in DataManager rely on
     * this.
     */
    @Override
    public boolean equals(Object obj) {
        return ((AppInfo)obj).packageName.equals(packageName)&&((AppInfo)obj).appId.equals(appId);
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "id=" + id +
                ", appId=\'" + appId + '\'' +
                ", appicon=\'" + appIcon + '\'' +
                ", backgroundIcon=\'" + backgroundIcon + '\'' +
                ", title=\'" + title + '\'' +
                ", score=" + score +
                ", size=" + size +
                ", downloadVl=" + downloadVl +
                ", screenshots=" + screenshots +
                ", description=\'" + description + '\'' +
                ", packgeName=\'" + packageName + '\'' +
                ", md5=\'" + md5 + '\'' +
                ", downloadUrl=\'" + downloadUrl + '\'' +
                ", versionName=\'" + versionName + '\'' +
                ", versionCode=\'" + versionCode + '\'' +
                ", type=\'" + type + '\'' +
                ", recommends=" + Arrays.toString(recommends) +
                ", state=" + state +
                ", filePath=\'" + filePath + '\'' +
                ", downSize=" + downSize +
                ", taskId=" + taskId +
                ", recommendList=" + recommendList +
                '}';
    }
}
