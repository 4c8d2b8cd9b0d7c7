package com.zxy.studentapp.business.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.zxy.studentapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private WebViewActivity activity;

    private ShadowWebView open(String url) {
        Intent intent = new Intent().putExtra("webUrl", url).putExtra("webTitle", "课程");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return shadowOf(page());
    }

    private WebView page() {
        return (WebView) activity.commonWebview.getView();
    }

    @Test
    public void opensThePageUnderItsTitle() {
        assertEquals("https://portal.example/a", open("https://portal.example/a").getLastLoadedUrl());
        assertEquals("课程", activity.titleView.getTitleTv().getText().toString());
        assertEquals(View.INVISIBLE, activity.titleView.getMoreView().getVisibility());

        ShadowWebView form = open("<form action=\"/pay\"></form>");
        assertEquals("<form action=\"/pay\"></form>", form.getLastLoadDataWithBaseURL().data);
        assertNull(form.getLastLoadedUrl());
    }
}
