/*
 * Lets CordovaActivity build its web view and plugins in super.onCreate, which must come first,
 * then loads the launch page.
 */
package com.zxy.studentapp;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Des: 启动页，加载config.xml中的launchUrl及其插件
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
