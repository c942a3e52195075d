package com.drararia.push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.drararia.analytics.db.DBUtils;
import com.drararia.analytics.report.ReportManager;
import com.drararia.push.actionlistener.ActionListenerManager;
import com.drararia.push.config.ConfigByDrararia;
import com.drararia.push.datamanager.DataManager;
import com.drararia.push.download.DownloadUtils;
import com.drararia.push.notifycation.SendNotifycation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkhttpManager;
import stubs.PushStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Runs the app under Robolectric against the stub server of stubs/, started once in this JVM and
 * reached through the proxy settings as in ./run. The app's singletons hold the context of the
 * test that made them, so they are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {
    protected static PushStub stub;
    protected Application app;

    @Before
    public void startStub() throws Exception {
        // The stub is static and started on first use, so every test in this JVM shares one
        // server. Port 0 lets the system pick a free port.
        if (stub == null) {
            stub = new PushStub(0, Paths.get("stubs"));
        }
        // This is set again before every test because a test may point the proxy at another port
        // and leave it there.
        useProxyPort(stub.port());
        // The received list is shared by all tests, so it is cleared here; each test then sees
        // only the requests it caused.
        stub.received.clear();
        app = RuntimeEnvironment.getApplication();
        // Registers free space at the download path so the download's space check passes. A test
        // can register zero available blocks to make the check fail.
        ShadowStatFs.registerStats(ConfigByDrararia.getDownPath(app), 1000, 1000, 1000);
    }

    @After
    public void dropSingletons() throws Exception {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Each static is set to null so the next getInstance builds it again with the next test's
        // application. A renamed field makes getDeclaredField throw and fails every test here.
        clear(DataManager.class, "mInstance");
        clear(DownloadUtils.class, "mInstance");
        clear(ConfigByDrararia.class, "mDb");
        clear(ConfigByDrararia.class, "mDownPath");
        clear(ActionListenerManager.class, "mInstance");
        clear(ReportManager.class, "instance");
        clear(DBUtils.class, "instance");
    }

    /**
     * This works only for static fields, because set(null, ...) on an instance field throws
     * NullPointerException.
     */
    protected static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Delivers the push message of stubs/push/NAME as the push service would, and opens its screen. */
    protected Activity push(String name) throws Exception {
        String message = new String(Files.readAllBytes(Paths.get("stubs/push", name)), StandardCharsets.UTF_8);
        SendNotifycation.startAppActivity(app, message);
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the screen that intent starts and lets its requests finish. */
    protected static Activity open(Intent intent) throws Exception {
        // The intent must name a component, or getComponent() returns null and this throws.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Installs a package on the device as a user's app. */
    protected void install(String packageName, int versionCode, String label, String apkPath) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apkPath;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Points the app's HTTP at this port of 127.0.0.1; pooled connections are dropped. */
    protected static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Without this, connections pooled to the previous port would still be reused after the
        // port changes.
        OkhttpManager.getInstance().getmOkHttpClient().connectionPool().evictAll();
    }

    /** Runs the main looper, its clock moving on, until done holds, for 10 s at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The limit is 10 s of wall time, not looper time. Each pass moves the looper clock 20 ms,
        // then sleeps 20 ms so OkHttp's threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the app's requests have ended and their results are shown. */
    public static void settle() throws Exception {
        Dispatcher dispatcher = OkhttpManager.getInstance().getmOkHttpClient().dispatcher();
        int[] quiet = {0};
        // This needs more than 10 passes in a row, so 11 passes (220 ms of looper time), with no
        // running or queued call. Any busy pass resets the count to 0, so a request that a result
        // starts is waited for too. The array lets the lambda keep the count.
        waitFor(() -> (quiet[0] = dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 ? quiet[0] + 1 : 0) > 10);
    }
}
