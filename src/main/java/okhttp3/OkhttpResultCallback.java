package okhttp3;

/**
 * Result of a request made through SimpleRequestBody or OkhttpManager, delivered on the main
 * thread.
 */
public interface OkhttpResultCallback {

    void onError(int code, String msg);

    void onResponse(int code, Object result);
}
