package com.zxy.studentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cordova.utils.AndUtilPlugin;
import com.zxy.studentapp.business.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import xu.li.cordova.wechat.Wechat;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithAndUtilPluginLoaded() {
        AndUtilPlugin.andUtilPlugin = null;
        Wechat.instance = null;
        CordovaPage page = new CordovaPage();
        assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) page.webView).getLastLoadedUrl());
        AndUtilPlugin loaded = AndUtilPlugin.andUtilPlugin;
        assertNotNull(loaded);
        assertSame(loaded, page.cordova().getPluginManager().getPlugin("AndUtilPlugin"));
        assertNull(Wechat.instance);
    }

    @Test
    public void pageOpensTheH5ScreenAndGetsItsMessages() {
        CordovaPage page = new CordovaPage();
        page.exec("AndUtilPlugin", "openWebView", "AndUtilPlugin1", "[\"https://portal.example/course/1\",\"课程\"]");
        Intent intent = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://portal.example/course/1", intent.getStringExtra("webUrl"));
        assertEquals("课程", intent.getStringExtra("webTitle"));

        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.common_webview)).getView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.example/video?sectionType=3");
        assertTrue(page.poll().endsWith("AndUtilPlugin1 shttps://portal.example/video?sectionType=3"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.example/exam/paper/9");
        ShadowActivity closed = shadowOf(screen);
        assertTrue(screen.isFinishing());
        shadowOf(page.activity).receiveResult(intent, closed.getResultCode(), closed.getResultIntent());
        assertTrue(page.poll().endsWith("AndUtilPlugin1 shttps://portal.example/exam/paper/9"));
    }
}
