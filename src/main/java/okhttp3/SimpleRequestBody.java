package okhttp3;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSink;

/**
 * Request body holding a fixed byte array. It also carries the Request built around it and sends
 * that through the shared OkHttpClient.
 */
public class SimpleRequestBody extends RequestBody {


    public static final MediaType JSONMETYPE
            = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORMMETYPE
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public static final String GET = "GET";
    public static final String POST = "POST";

    /**
     * 以json格式上报
     */
    public static int JSON = 1;
    /**
     * 以Form表单格式上报
     */
    public static int FORM = 2;

    /**
     * 以form表单方式将json字符串上报
     */
    public static int FORMJSON = 3;

    private MediaType mContentType;

    /**
     * The byte array containing the content.
     */
    private byte[] mContent;

    /**
     * Offset and length of content.
     */
    private int mOffset;
    private int mByteCount;

    private Handler mHandler;

    private OkHttpClient mClient;

    private Request mRequest;

    /**
     * Null or empty content becomes a zero-length body. Java guarantees UTF-8 support, so the
     * fallback branch is not expected to run.
     */
    private SimpleRequestBody(MediaType type, String content) {
        mContentType = type;
        OkhttpManager okhttpManager = OkhttpManager.getInstance();
        this.mHandler = okhttpManager.getHandler();
        this.mClient = okhttpManager.getmOkHttpClient();
        if (TextUtils.isEmpty(content)) {
            mContent = new byte[0];
        } else {
            try {
                mContent = content.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                mContent = content.getBytes();
                e.printStackTrace();
            }
        }
        mOffset = 0;
        // The whole array is sent from offset 0. contentLength and writeTo rely on these two
        // values agreeing.
        mByteCount = mContent.length;
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        return mByteCount;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(mContent, mOffset, mByteCount);
    }

    public Request getmRequest() {
        return mRequest;
    }

    public void setmRequest(Request mRequest) {
        this.mRequest = mRequest;
    }

    /**
     * Blocks the calling thread. Android forbids network calls like this on the main thread.
     */
    public Response executeSync() throws IOException {

        return mClient.newCall(mRequest).execute();
    }

    public void execute(final OkhttpResultCallback callback) {

        execute(callback,null);
    }



    public void execute(final OkhttpResultCallback callback, final Class<? extends BaseResponseP> parseClaz) {


        // Results are posted through mHandler, so callbacks run on that handler's thread, not
        // OkHttp's worker thread.
        mClient.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException arg1) {
                // Every transport failure reaches the callback as code 404.
                sendFailedStringCallback(404, "网络错误", callback);
                return;
            }

            @Override
            public void onResponse(Call arg0, final Response response) throws IOException {

                // string() consumes and closes the body, so it can be read only once.
                String bodyStr = response.body().string();
                LogUtil.i(bodyStr);

                /**
                 * 失败错误
                 */
                try {
                    // Any status other than 200, including other 2xx codes, goes to onError with a
                    // message from ErrorCode.
                    if(response.code() != 200){

                        String errorMsg = ErrorCode.getErrorMsg(bodyStr);
                        sendFailedStringCallback(response.code(),errorMsg,callback);
                        return;
                    }

                    if (parseClaz != null) {
                        // parseClaz needs an accessible no-arg constructor. Otherwise the
                        // exception lands in the catch below as code 1000.
                        BaseResponseP baseResponse = parseClaz.newInstance();
                        baseResponse.code = response.code();
                        Object object = baseResponse.parseData(bodyStr);

                        // A parser returning null counts as a parse failure (1000), the same as a
                        // thrown exception.
                        if (object != null) {
                            sendSuccessResultCallback(baseResponse.code,object,callback);
                        } else {
                            sendFailedStringCallback(1000, "解析错误", callback);
                            return;
                        }
                    } else {

                        // Without parseClaz, the callback receives the raw body string.
                        sendSuccessResultCallback(response.code(),bodyStr, callback);//返回成功string
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    sendFailedStringCallback(1000, "解析错误", callback);
                }
            }
        });

    }

    private static String getJsonData(Map<String, Object> params) {

        JSONObject jsonObject = new JSONObject();
        if(params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                jsonObject.put(key, value);
            }
        }
        return jsonObject.toJSONString();
    }

    /**
     * Keys and values are URI-encoded, and a null value becomes "null". For example, {a: "x y"}
     * gives a=x%20y. Pair order follows the map's iteration order.
     */
    private static String getPostDataString(Map<String, Object> params) {

        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(Uri.encode(entry.getKey()));
            result.append("=");
            result.append(Uri.encode(String.valueOf(entry.getValue())));
        }
        return result.toString();

    }

    private synchronized void sendFailedStringCallback(final int code, final String error, final OkhttpResultCallback callback) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
    }

    private synchronized void sendSuccessResultCallback(final int code, final Object object, final OkhttpResultCallback callback) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(code, object);
                }
            }
        });
    }

    public static final class Builder {

        private String mUrl;

        private Object tag;

        private Map<String, Object> mParams;

        /**
         * By default, params are serialized as JSON and sent as a form field named data.
         */
        private MediaType mContentType = FORMMETYPE;

        private int cType = FORMJSON;

        /**
         * POST 或者 GET 可选
         */
        private String mMethod = SimpleRequestBody.POST;

        public Builder() {
        }

        public Map<String, Object> getmParams() {
            return mParams;
        }

        public Builder params(final Map<String, Object> mParams) {
            this.mParams = mParams;
            return this;
        }

        public Builder params(BaseRequest baseRequest) {
            this.mUrl = baseRequest.getUrl();
            this.tag = baseRequest.getTag();
            this.mParams = baseRequest.getParams();
            return this;
        }

        public Builder putParams(String key, Object o) {

            if (mParams == null) {
                mParams = new HashMap<>();
            }
            mParams.put(key, o);
            return this;
        }

        public MediaType getmContentType() {
            return mContentType;
        }

        public Builder postJson() {
            mMethod = SimpleRequestBody.POST;
            cType = JSON;
            mContentType = JSONMETYPE;
            return this;
        }

        public Builder postFromJson() {
            mMethod = SimpleRequestBody.POST;
            cType = FORMJSON;
            mContentType = FORMMETYPE;
            return this;
        }

        public Builder get() {
            mMethod = SimpleRequestBody.GET;
            return this;
        }

        public Builder postForm() {
            mMethod = SimpleRequestBody.POST;
            cType = SimpleRequestBody.FORM;
            mContentType = FORMMETYPE;
            return this;
        }

        public Builder contentType(final MediaType mContentType) {
            this.mContentType = mContentType;
            return this;
        }

        public String getmConnMode() {
            return mMethod;
        }

        public Builder connMode(final String mConnMode) {
            this.mMethod = mConnMode;
            return this;
        }

        public String getmUrl() {
            return mUrl;
        }

        public Builder url(final String url) {
            this.mUrl = url;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * mUrl must be set before build; a null URL throws here.
         */
        public SimpleRequestBody build() {
            SimpleRequestBody mSimpleRequestBody;
            StringBuilder urlBuilder = new StringBuilder(mUrl);
            Request.Builder rBuidler = new Request.Builder();
            if (!mUrl.contains("http")) {
                urlBuilder.insert(0, "http://");
            }
            // With no params, a GET still ends in a bare "?".
            if (mParams == null) {
                mParams = Collections.emptyMap();
            }
            switch (mMethod) {
                case SimpleRequestBody.POST:
                    if (cType == JSON) {
                        mSimpleRequestBody = new SimpleRequestBody(mContentType, getJsonData(mParams));
                    } else if (cType == FORMJSON) {
                        Map<String, Object> params = new HashMap<>();
                        // For example, {id: 1} becomes the body data=%7B%22id%22%3A1%7D.
                        params.put("data", getJsonData(mParams));
                        mSimpleRequestBody = new SimpleRequestBody(mContentType, getPostDataString(params));
                    } else {
                        mSimpleRequestBody = new SimpleRequestBody(mContentType, getPostDataString(mParams));
                    }
                    rBuidler.post(mSimpleRequestBody);
                    break;
                case SimpleRequestBody.GET:
                    // GET appends the parameters to the URL, then shares the empty-body path below
                    urlBuilder.append("?").append(getPostDataString(mParams));
                // Any method other than POST or GET is also sent as a GET with an empty body.
                default: {
                    rBuidler.get();
                    mSimpleRequestBody = new SimpleRequestBody(FORMMETYPE, "");
                }

            }
            rBuidler.url(urlBuilder.toString());
            if (tag != null) {
                rBuidler.tag(tag);
            }
            Request request = rBuidler.build();

            // Logs the full URL and body, including every parameter value.
            LogUtil.i(urlBuilder.toString() + "============" + new String(mSimpleRequestBody.mContent));

            // The Request is attached last. execute and executeSync need it, so only bodies from
            // build() can be sent.
            mSimpleRequestBody.setmRequest(request);
            return mSimpleRequestBody;
        }

    }
}
