package com.drararia.push.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drararia.push.PushTestBase;
import com.drararia.push.R;
import com.drararia.push.bean.CustomNotify;
import com.drararia.push.notifycation.SendNotifycation;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.PushStub;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppDetailActivityTest extends PushTestBase {

    /**
     * The push is built directly, so ids that have no push file, such as an empty one, can be
     * given.
     */
    private Activity pushIds(String... ids) throws Exception {
        CustomNotify notify = new CustomNotify();
        notify.appId = ids;
        SendNotifycation.startAppActivity(app, notify);
        return open(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPushWithOneIdShowsTheAppsDetails() throws Exception {
        Activity detail = push("one-app.json");
        assertTrue(detail instanceof AppDetailActivity);
        assertEquals("星际农场", text(detail, R.id.tv_title));
        assertEquals(4, ((RatingBar) detail.findViewById(R.id.rb_xing)).getProgress());
        assertEquals("177 B | 125000次下载", text(detail, R.id.tv_size_down_count));
        ImageView icon = (ImageView) detail.findViewById(R.id.iv_appicon);
        // The icon loads in the background, so the test waits for the rounded drawable instead of
        // checking it at once.
        waitFor(() -> icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        TextView description = (TextView) detail.findViewById(R.id.details);
        View more = detail.findViewById(R.id.drararia_tv_more);
        // Collapsed, the description shows 4 lines plus the more label. Each tap on ll_detail
        // toggles between 50 lines with the label gone and 4 lines again.
        assertEquals(4, description.getMaxLines());
        assertEquals(View.VISIBLE, more.getVisibility());
        detail.findViewById(R.id.ll_detail).performClick();
        assertEquals(50, description.getMaxLines());
        assertEquals(View.GONE, more.getVisibility());
        detail.findViewById(R.id.ll_detail).performClick();
        assertEquals(4, description.getMaxLines());

        assertEquals(3, screenshots(detail).getChildCount());
        ViewGroup recommend = (ViewGroup) detail.findViewById(R.id.ll_recommend);
        assertEquals(2, recommend.getChildCount());
        assertEquals("记账本", ((TextView) recommend.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    private static ViewGroup screenshots(Activity detail) {
        // The strip is the scroll view's only child, and the strip holds one child per screenshot.
        return (ViewGroup) ((ViewGroup) detail.findViewById(R.id.introduction_screen_shot_horizontalScrollView)).getChildAt(0);
    }

    @Test
    public void aTappedScreenshotOpensTheScreenshotsAtItAndATapClosesThem() throws Exception {
        Activity detail = push("one-app.json");
        screenshots(detail).getChildAt(1).performClick();
        // Runs what the click posted before the popup is read.
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewPager pager = (ViewPager) popup.getContentView();
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens at the tapped screenshot, index 1, not at the first one.
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(0).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aRecommendationOpensItsDetailFromTheCacheAndBackCloses() throws Exception {
        Activity detail = push("one-app.json");
        ((ViewGroup) detail.findViewById(R.id.ll_recommend)).getChildAt(0).findViewById(R.id.iv_icon).performClick();

        // The activity is built without open(), so no settle runs. The title can only be there if
        // the cached data was used.
        AppDetailActivity recommended = Robolectric
                .buildActivity(AppDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // shown at once: no request was needed
        assertEquals("天气通", text(recommended, R.id.tv_title));
        // a short description has nothing more to show
        assertEquals(View.GONE, recommended.findViewById(R.id.drararia_tv_more).getVisibility());
        recommended.findViewById(R.id.bt_back).performClick();
        assertTrue(recommended.isFinishing());
    }

    @Test
    public void scrollingMovesTheBackdropAtHalfSpeedAndTheBarWithThePage() throws Exception {
        Activity detail = push("one-app.json");
        NestedScrollView page = (NestedScrollView) detail.findViewById(R.id.scroll_view);
        View backdrop = detail.findViewById(R.id.backdrop_layout);
        View bar = detail.findViewById(R.id.appbar);
        View barName = detail.findViewById(R.id.tv_barname);
        int shown = backdrop.getHeight();
        int y = 0;
        // The page scrolls in 5 px steps so each change reaches the listeners as in a drag. After
        // 100 px the backdrop has moved 50, half the distance, while the bar stays at 0.
        while (y < 100) {
            page.scrollTo(0, y += 5);
        }
        assertEquals(-50, backdrop.getTop());
        assertEquals(0, bar.getTop());
        // At 150 px past the backdrop's height the bar is pushed fully off, so its top equals
        // minus its height.
        while (y < shown + 150) {
            page.scrollTo(0, y += 5);
        }
        assertEquals(shown + 150, page.getScrollY());
        assertEquals(-bar.getHeight(), bar.getTop());

        // Scrolling back 100 px brings the bar back to 0 with its name shown. At the top the name
        // hides and the backdrop returns to 0.
        while (y > shown + 50) {
            page.scrollTo(0, y -= 5);
        }
        assertEquals(0, bar.getTop());
        assertEquals(View.VISIBLE, barName.getVisibility());
        while (y > 0) {
            page.scrollTo(0, y -= 5);
        }
        assertEquals(View.INVISIBLE, barName.getVisibility());
        assertEquals(0, backdrop.getTop());
    }

    @Test
    public void anUnknownOrEmptyIdShowsTheDataError() throws Exception {
        // An id with no catalog entry and an empty id both end in the same data error.
        assertEquals("数据异常", text(pushIds("9999"), R.id.show_error_text));
        assertEquals("数据异常", text(pushIds(""), R.id.show_error_text));
        // closed again without an id
        Robolectric.buildActivity(AppDetailActivity.class).setup().destroy();
    }

    @Test
    public void anAnswerThatIsNoAppListShowsTheNetworkError() throws Exception {
        // A second stub whose catalog/1001.json holds an HTML page, so the answer cannot be read
        // as an app list. The next test's startStub points the proxy back at the shared stub.
        Path gatewayPage = Files.createTempDirectory("stub");
        Files.createDirectories(gatewayPage.resolve("catalog"));
        Files.write(gatewayPage.resolve("catalog/1001.json"), "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8));
        PushStub gateway = new PushStub(0, gatewayPage);
        try {
            useProxyPort(gateway.port());
            assertEquals("网络不给力，请稍后刷新", text(push("one-app.json"), R.id.show_error_text));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void withTheServerDownRetryReloadsOnceItAnswers() throws Exception {
        // Binding port 0 and closing it gives a port with nothing listening, so connections are
        // refused at once.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        useProxyPort(closed.getLocalPort());
        Activity detail = push("one-app.json");
        assertEquals("网络不给力，请稍后刷新", text(detail, R.id.show_error_text));

        useProxyPort(stub.port());
        detail.findViewById(R.id.retry_layout).performClick();
        settle();
        assertEquals(View.GONE, detail.findViewById(R.id.baseErrorView).getVisibility());
        assertEquals("星际农场", text(detail, R.id.tv_title));
    }
}
