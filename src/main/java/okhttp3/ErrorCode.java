package okhttp3;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

public class ErrorCode {

    /**
     * The message of an answer that is not 200: its "msg" field, or the body itself when it has
     * none.
     */
    public static String getErrorMsg(String body) {
        try {
            String msg = JSON.parseObject(body).getString("msg");
            if (!TextUtils.isEmpty(msg)) {
                return msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
