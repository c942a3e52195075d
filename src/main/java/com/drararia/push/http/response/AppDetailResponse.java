/*
 * Parses response JSON into an AppDetailResponse whose appDetailList holds the returned AppInfo
 * entries, through JsonParser.parseModel.
 */
package com.drararia.push.http.response;

import com.drararia.push.bean.AppInfo;

import java.util.List;

import okhttp3.BaseResponseP;
import okhttp3.JsonParser;

public class AppDetailResponse extends BaseResponseP {
    public List<AppInfo> appDetailList;

    @Override
    public Object parseData(String data) {
        return JsonParser.parseModel(data,AppDetailResponse.class);
    }
}
