/*
 * Lets page JavaScript open WebViewActivity on a URL and an optional title, then relays strings
 * back to that call's JavaScript callback. A special_url extra in the screen's result, or any
 * string passed to sendMessageToJS through the static instance, goes to the callback kept from the
 * latest openWebView.
 */
package com.cordova.utils;

import android.content.Intent;

import com.zxy.studentapp.business.web.WebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Des: 页面JS打开h5页面（WebViewActivity），并把它返回的消息交给JS回调
 */
public class AndUtilPlugin extends CordovaPlugin {
    private static final int OPEN_WEB_VIEW = 0x97;
    /**
     * Set when Cordova initializes the plugin, so other code can call sendMessageToJS without the
     * plugin manager.
     */
    public static AndUtilPlugin andUtilPlugin;
    private CallbackContext callbackContext;

    @Override
    protected void pluginInitialize() {
        andUtilPlugin = this;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!"openWebView".equals(action)) {
            return false;
        }
        // Overwrites any earlier callback; sendMessageToJS relies on this having run first.
        this.callbackContext = callbackContext;
        Intent intent = new Intent(cordova.getActivity(), WebViewActivity.class);
        intent.putExtra("webUrl", args.getString(0));
        // optString gives an empty title when absent, while a missing URL makes getString throw.
        intent.putExtra("webTitle", args.optString(1));
        cordova.startActivityForResult(this, intent, OPEN_WEB_VIEW);
        return true;
    }

    public void sendMessageToJS(String message) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        // Keeps the JavaScript callback open so several messages can reach it.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result code is not checked, so a cancelled screen still delivers its URL.
        if (intent != null && intent.hasExtra("special_url")) {
            sendMessageToJS(intent.getStringExtra("special_url"));
        }
    }
}
