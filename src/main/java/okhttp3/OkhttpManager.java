package okhttp3;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.progress.ProgressListener;

/**
 * One OkHttpClient for the app, and the main-thread Handler that results are posted on.
 */
public class OkhttpManager {

    private static OkhttpManager mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mHandler;

    private OkhttpManager() {
        mOkHttpClient = new OkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkhttpManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkhttpManager();
        }
        return mInstance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public OkHttpClient getmOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Saves the body of url in destDir under the URL's file name, reporting the bytes as they
     * arrive; then onResponse with the saved file's path, or onError, on the main thread.
     */
    public void downloadAsyn(String url, final String destDir, Object tag, final OkhttpResultCallback callback,
                             final ProgressListener listener) {
        Request request = new Request.Builder().url(url).tag(tag).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(404, "网络错误", callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() != 200) {
                        sendError(response.code(), ErrorCode.getErrorMsg(response.body().string()), callback);
                        return;
                    }
                    List<String> segments = call.request().url().pathSegments();
                    final File file = new File(destDir, segments.get(segments.size() - 1));
                    long total = response.body().contentLength();
                    long progress = 0;
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            progress += len;
                            listener.onProgress(progress, total, progress == total);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    final int code = response.code();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(code, file.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    sendError(404, "网络错误", callback);
                }
            }
        });
    }

    private void sendError(final int code, final String msg, final OkhttpResultCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Cancels the queued and running calls made with this tag.
     */
    public void cancelTag(Object tag) {
        List<Call> calls = new ArrayList<>(mOkHttpClient.dispatcher().queuedCalls());
        calls.addAll(mOkHttpClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
