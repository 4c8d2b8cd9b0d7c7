package com.zxy.studentapp;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;

/** The started MainActivity, and its page's JS side of the Cordova bridge, as cordova.js drives it. */
public class CordovaPage {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final SystemWebView webView = (SystemWebView) activity.findViewById(100);
    private final String secret = prompt("", "gap_init:0");

    private String prompt(String message, String defaultValue) {
        String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        shadowOf((WebView) webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html",
                message, defaultValue, result);
        return answer[0];
    }

    public CordovaWebView cordova() {
        return webView.getCordovaWebView();
    }

    /** cordova.exec: returns the messages that the call sends back at once. */
    public String exec(String service, String action, String callbackId, String args) {
        return prompt(args, "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + callbackId + "\"]");
    }

    /** The messages waiting for the page's JS. */
    public String poll() {
        return prompt("0", "gap_poll:" + secret);
    }
}
