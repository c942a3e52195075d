package com.drararia.push.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drararia.push.PushTestBase;
import com.drararia.push.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppListActivityTest extends PushTestBase {

    /**
     * Child views match adapter positions here only while the list is unscrolled, with its first
     * row at child 0.
     */
    static String rowTitle(Activity list, int position) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        return ((TextView) rows.getChildAt(position).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void aPushWithSeveralIdsListsThemAndARowOpensItsDetailFromTheCache() throws Exception {
        Activity list = push("several-apps.json");
        assertTrue(list instanceof AppListActivity);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("天气通", rowTitle(list, 1));

        rows.getChildAt(1).performClick();
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // shown at once: no request was needed
        assertEquals("天气通", text(detail, R.id.tv_title));
    }

    @Test
    public void itsIdsSurviveARecreate() throws Exception {
        // The ids are given in the order 1003, 1001. The restored rows must keep this order, not
        // sort it.
        Intent intent = new Intent(app, AppListActivity.class).putExtra(BaseActivity.DATA1, new String[]{"1003", "1001"});
        ActivityController<AppListActivity> first = Robolectric.buildActivity(AppListActivity.class, intent).setup();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);

        // restored without the intent's ids
        Activity restored = Robolectric.buildActivity(AppListActivity.class, new Intent(app, AppListActivity.class)).setup(saved).get();
        settle();
        assertEquals("记账本", rowTitle(restored, 0));
        assertEquals("星际农场", rowTitle(restored, 1));
    }

    @Test
    public void aPushWithNoIdOpensItsWebPage() throws Exception {
        Activity web = push("web-page.json");
        assertTrue(web instanceof ActWebview);
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.baseCenterView)).getChildAt(0);
        assertEquals("http://api.pushservice.example:8089/files/welcome.html", shadowOf(page).getLastLoadedUrl());
    }
}
