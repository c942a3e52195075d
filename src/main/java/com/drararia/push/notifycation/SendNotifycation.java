package com.drararia.push.notifycation;

import android.content.Context;
import android.content.Intent;

import com.drararia.custom_library.utils.LogUtil;
import com.drararia.push.activity.ActWebview;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.AppListActivity;
import com.drararia.push.bean.CustomNotify;

import org.json.JSONException;
import org.json.JSONObject;

public class SendNotifycation {

    /**
     * Returns null unless display_type is "custom". Malformed JSON is logged and also gives null.
     */
    private static CustomNotify getNotifBean(String uMessage) {
        try {
            JSONObject jsonObject = new JSONObject(uMessage);

            if (jsonObject.optString("display_type").equals("custom")) {
                String jString = jsonObject.optJSONObject("body").optString("custom");

               return CustomNotify.newInstance(jString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void startAppActivity(Context context,String uMessage) {

        CustomNotify customNotify = getNotifBean(uMessage);
        if(customNotify != null){
            startAppActivity(context,customNotify);
        }else {
            LogUtil.e("parase error costomNotify");
        }
    }

    /**
     * More than one appId opens the list screen with the whole array. Exactly one opens the detail
     * screen with that id. None opens the web view with webUrl. pushId is attached in every case.
     */
    public static void startAppActivity(Context context,CustomNotify customNotify) {
        Intent intent ;
        if(customNotify.appId != null && customNotify.appId.length > 0 ){
            if(customNotify.appId.length > 1){
                intent = new Intent(context, AppListActivity.class);
                intent.putExtra("dataa1", customNotify.appId);
            }else {
                intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("dataa1", customNotify.appId[0]);
            }
        }else {
            intent = new Intent(context, ActWebview.class);
            intent.putExtra("webview_url",customNotify.webUrl);
        }

        intent.putExtra("data3",customNotify.pushId);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
