package okhttp3.progress;

public interface ProgressListener {

    void onProgress(long progress, long total, boolean done);
}
