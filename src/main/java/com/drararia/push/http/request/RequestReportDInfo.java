package com.drararia.push.http.request;

import java.util.Map;

import okhttp3.BaseRequest;
import okhttp3.ObjectUtils;

/**
 * getParams builds the parameters from this object's fields, so adding or renaming a field can
 * change what is sent.
 */
public class RequestReportDInfo extends BaseRequest {

    public String deviceToken = "";//设备令牌
    public String channelId = "";//渠道id
    public String packageName = "";//包名
    public String imei = "";//imei
    public String imsi = "";//imsi
    public String model = "";//机型
    public String mac = "";//mac
    public String systemVer = "";//系统版本
    public String resolution = "";//分辨率
    public String devInfo = "";//设备码
    public String fingerprint = "";//设备指纹
    public String releId = "";//手机型号
    public String product = "";//手机产品
    public String serial ="";//手机序列号
    public String releTime ="";//手机编译时间
    public String radioVer ="";//基带版本

    @Override
    public Map<String, Object> getParams() {
        return ObjectUtils.objectToMap(this);
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getTag() {
        return "RequestReportDInfo";
    }
}
