package com.drararia.analytics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 获取接口需要的相关配置信息
 * appkey 需要在manifest中配置，此处也是从manifest中读取，eg:
 * <meta-data
 * android:name="drararia_appkey"
 * android:value="YOUR_APP_KEY" />
 *
 * <meta-data
 * android:name="channelId"
 * android:value="1" />
 *
 */
public class PlatformDataUtil {

    /**
     * 获取该渠道的唯一id
     */
    public static String getChannelId(Context context) {
        return getmataData(context, "channelId");
    }

    /**
     * 获取mainfest中的数据
     */
    private static String getmataData(Context context, String key){
        // Falls back to the empty string only when the package lookup fails; a key absent from the
        // meta-data, or a manifest without meta-data, gives null, so callers can get either "" or
        // null. A number, such as the channel id above, is given as its text.
        String result = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = applicationInfo.metaData == null ? null : applicationInfo.metaData.get(key);
            result = value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取应用的appkey
     */
    public static String getAppkey(Context context) {
        return getmataData(context, "drararia_appkey");
    }
}
