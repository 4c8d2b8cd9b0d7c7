/*
 * Robolectric tests that start MainActivity and drive its Cordova bridge the way cordova.js would,
 * through the web view's onJsPrompt. They check that AndUtilPlugin opens WebViewActivity and
 * relays its URLs, and that the WeChat entry activities report responses to a pending Wechat
 * callback. JUnit makes a new instance per test, so each test gets its own activity, bridge secret
 * and a null entry. Results are read back by polling the bridge queue and matching the tail of the
 * encoded message.
 */
package com.zxy.studentapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.cordova.utils.AndUtilPlugin;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.zxy.studentapp.business.web.WebViewActivity;
import com.zxy.yjcfr.wxapi.*;

import java.lang.reflect.Field;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xu.li.cordova.wechat.Wechat;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * CordovaActivity gives its web view the id 100.
     */
    private final SystemWebView page = (SystemWebView) activity.findViewById(100);
    /**
     * The gap_init prompt returns the bridge secret that every later exec and poll must quote.
     */
    private final String secret = prompt("", "gap_init:0");
    private EntryActivity entry;

    /** The page's JS side of the Cordova bridge, as cordova.js drives it. */
    private String prompt(String message, String defaultValue) {
        String[] answer = new String[1];
        // The listener captures the string the bridge confirms the prompt with, which becomes the
        // prompt's answer.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        shadowOf((WebView) page).getWebChromeClient().onJsPrompt(page, "file:///android_asset/www/index.html",
                message, defaultValue, result);
        return answer[0];
    }

    private String exec(String service, String action, String callbackId, String args) {
        // The JSON arguments travel as the prompt message, and the header names the service,
        // action and callback id. For example, exec("AndUtilPlugin", "openWebView",
        // "AndUtilPlugin1", …) sends gap:[secret,"AndUtilPlugin","openWebView","AndUtilPlugin1"].
        return prompt(args, "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + callbackId + "\"]");
    }

    private String poll() {
        // Drains queued plugin results. An encoded message ends with the callback id, then a
        // payload type letter such as s for a string, then the value.
        return prompt("0", "gap_poll:" + secret);
    }

    @Test
    public void startsWithAndUtilPluginLoaded() {
        assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) page).getLastLoadedUrl());
        assertSame(AndUtilPlugin.andUtilPlugin, page.getCordovaWebView().getPluginManager().getPlugin("AndUtilPlugin"));
    }

    @Test
    public void pageOpensTheH5ScreenAndGetsItsMessages() {
        exec("AndUtilPlugin", "openWebView", "AndUtilPlugin1", "[\"https://portal.example/course/1\",\"课程\"]");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://portal.example/course/1", intent.getStringExtra("webUrl"));
        assertEquals("课程", intent.getStringExtra("webTitle"));

        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.common_webview)).getView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.example/video?sectionType=3");
        // The sectionType URL reaches JavaScript while the screen stays open, on the same callback
        // id that the plugin keeps open.
        assertTrue(poll().endsWith("AndUtilPlugin1 shttps://portal.example/video?sectionType=3"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.example/exam/paper/9");
        // The exam paper URL finishes the screen with a result; feeding that result back runs the
        // plugin's onActivityResult.
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(poll().endsWith("AndUtilPlugin1 shttps://portal.example/exam/paper/9"));
    }

    /** Plays WeChat's part: a request left its callback pending (Wechat loaded by a first call), and WeChat answers. */
    private String answer(String callbackId, Class<? extends EntryActivity> type, BaseResp resp) throws Exception {
        // Only the first call in a test clears the instance and loads Wechat through a real exec,
        // which sets Wechat.instance again.
        if (entry == null) {
            Wechat.instance = null;
            assertTrue(exec("Wechat", "isWXAppInstalled", "Wechat1", "[]").endsWith("Wechat1 n0"));
        }
        // The pending callback is private, so reflection plants it; null simulates a response with
        // nothing waiting for it.
        Field pending = Wechat.class.getDeclaredField("currentCallbackContext");
        pending.setAccessible(true);
        pending.set(Wechat.instance, callbackId == null ? null : new CallbackContext(callbackId, page.getCordovaWebView()));
        entry = Robolectric.buildActivity(type).setup().get();
        entry.onResp(resp);
        return poll();
    }

    @Test
    public void wechatAuthOkGivesCodeStateCountryAndLang() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "0a1b";
        resp.state = "login";
        resp.country = "CN";
        resp.lang = "zh_CN";
        // The leading S marks success, and the auth fields arrive as one JSON object.
        assertTrue(answer("Wechat2", WXEntryActivity.class, resp)
                .endsWith("S01 Wechat2 {\"code\":\"0a1b\",\"state\":\"login\",\"country\":\"CN\",\"lang\":\"zh_CN\"}"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatOtherOkGivesSuccessAndEachErrorItsMessage() throws Exception {
        assertTrue(answer("Wechat2", WXEntryActivity.class, new SendMessageToWX.Resp()).endsWith("S01 Wechat2 sOK"));
        // The last code matches none of the named codes and is expected to give the last message.
        int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_UNSUPPORT,
                BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL, -99};
        String[] messages = {"授权失败", "发送失败", "微信不支持", "普通错误", "用户点击取消并返回", "未知错误"};
        for (int i = 0; i < codes.length; i++) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            // F marks failure; each code is paired with the message at the same index, and the
            // message labels any failing assertion.
            assertTrue(messages[i], answer("Wechat3", WXEntryActivity.class, resp).endsWith("F09 Wechat3 s" + messages[i]));
        }
    }

    @Test
    public void wechatWithNoPendingCallbackOpensTheLauncher() throws Exception {
        // With no pending callback, the entry activity starts MainActivity instead.
        answer(null, WXEntryActivity.class, new SendMessageToWX.Resp());
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatPayEntryHandsOnTheAnswerAndCloses() throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer("Wechat4", WXPayEntryActivity.class, resp).endsWith("F09 Wechat4 s用户点击取消并返回"));
        assertTrue(entry.isFinishing());
    }
}
