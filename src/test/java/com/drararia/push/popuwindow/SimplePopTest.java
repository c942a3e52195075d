package com.drararia.push.popuwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drararia.push.PushTestBase;
import com.drararia.push.activity.TestSplashActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SimplePopTest extends PushTestBase {
    private final List<String> clicks = new ArrayList<>();

    private SimplePop show(String title, boolean isShowCancel) {
        // Each pop sits on a freshly started TestSplashActivity.
        SimplePop pop = new SimplePop(Robolectric.setupActivity(TestSplashActivity.class), title, "确定要下载吗？", isShowCancel);
        pop.setLisener(new SimplePop.BtnClickLisener() {
            @Override
            public void cancelClick() {
                clicks.add("cancel");
            }

            @Override
            public void sureClick() {
                clicks.add("sure");
            }
        });
        pop.showPop();
        return pop;
    }

    @Test
    public void showsTitleAndContentAndEachButtonClosesItAndTellsTheListener() {
        SimplePop pop = show("下载提示", true);
        assertTrue(pop.isShowing());
        assertEquals("下载提示", pop.getTitleTv().getText().toString());
        assertEquals("确定要下载吗？", pop.getContentTv().getText().toString());

        // Each button closes the pop. It is shown again so cancel can be tried on the same pop,
        // and the listener gets both clicks in order.
        pop.getSureBt().performClick();
        assertFalse(pop.isShowing());
        pop.showPop();
        pop.getCancelBt().performClick();
        assertFalse(pop.isShowing());
        assertEquals(Arrays.asList("sure", "cancel"), clicks);
    }

    @Test
    public void withoutCancelOnlySureShowsAndAnEmptyTitleKeepsTheLayouts() {
        // An empty title falls back to the default title text. Without cancel, only the sure
        // button is visible.
        SimplePop pop = show("", false);
        assertEquals(View.GONE, pop.getCancelBt().getVisibility());
        assertEquals(View.VISIBLE, pop.getSureBt().getVisibility());
        assertEquals("提示", pop.getTitleTv().getText().toString());
    }
}
