/*
 * Hosts a full-screen WebView that loads the page or HTML markup passed in the "webUrl" extra,
 * showing "webTitle" in a custom title bar. A WebViewClient sorts each navigation: it closes the
 * screen, hands it to an external app or plugin, or lets the WebView load it. A WebChromeClient
 * opens the system file picker for upload fields and stores the page's callback in a field.
 * onActivityResult later completes that callback with the chosen file. Back presses step through
 * the WebView's history before closing. onDestroy detaches and destroys the WebView.
 */
package com.zxy.studentapp.business.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cordova.utils.AndUtilPlugin;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zxy.studentapp.BuildConfig;
import com.zxy.studentapp.R;
import com.zxy.studentapp.common.utils.ToastUtils;
import com.zxy.studentapp.common.view.TitleView;

import java.net.URISyntaxException;

/**
 * Des: 用于加载h5页面
 */
public class WebViewActivity extends Activity {
    /**
     * Request codes for the two file-chooser paths; they must differ so onActivityResult can tell
     * which stored callback to complete.
     */
    private static final int SHOW_FILE = 0x98;
    private static final int OPEN_FILE = 0x99;
    @InjectView(R.id.common_webview)
    WebView commonWebview;
    @InjectView(R.id.title)
    TitleView titleView;
    String url = "";
    String title = "";
    /**
     * Pending upload callbacks from the page, held between launching the picker and receiving its
     * result.
     */
    private ValueCallback<Uri[]> valueCallbackArray;
    private ValueCallback<Uri> openFileCallback;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView in init, since Android rejects window features once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  // 去掉标题栏
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        setContentView(R.layout.common_webview_layout);
        // Binds the @InjectView fields, so it must follow setContentView; before this
        // commonWebview and titleView are null.
        ButterKnife.inject(this);
        titleView.getMoreView().setVisibility(View.INVISIBLE);
        // The title-bar back button behaves like the hardware back key in onKeyDown: it steps back
        // in history and finishes only when there is none.
        titleView.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonWebview.canGoBack()) {
                    commonWebview.goBack();
                } else {
                    WebViewActivity.this.finish();
                }
            }
        });
        try {
            Intent intent = getIntent();
            url = intent.getStringExtra("webUrl");
            title = intent.getStringExtra("webTitle");
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleView.getTitleTv().setText(title);

        //  首先设置WebViewClient等监听，此时不加载具体的web页面，只是初始化相关配置
        commonWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Checked first, so the exit address closes the screen before any other rule can
                // claim it.
                if (url.contains("https://goback.learning-portal.example")) {
                    finish();
                    return true;
                }
                // Payment and chat schemes go to the system; if no app handles them, startActivity
                // throws, the exception is caught and a prompt to install the client is shown.
                if (url.contains("weixin://") || url.contains("alipays://platformapi/startApp")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        view.getView().getContext().startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.show(view.getContext(), view.getContext().getResources().getString(R.string.please_install_client));
                        e.printStackTrace();
                    }
                    return true;
                }
                // For example, a URL containing "/exam/paper/" finishes the activity with
                // RESULT_CANCELED and the URL in the "special_url" extra, so the caller can open
                // that item itself.
                if (isJumpUrl(url)) {
                    Intent intent = new Intent();
                    intent.putExtra("special_url", url);
                    setResult(RESULT_CANCELED, intent);
                    WebViewActivity.this.finish();
                } else if (url.contains("sectionType=3")) {  //标签中是否含有某段字符判断音频和视频
                    // Audio and video sections are forwarded to the JavaScript side through the
                    // plugin's shared instance.
                    AndUtilPlugin.andUtilPlugin.sendMessageToJS(url);
                } else if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Adding the browsable category and clearing the component and selector
                        // limit the target to activities that accept links from web pages.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);//要求必须为网页中支持的启动条件
                        intent.setComponent(null);
                        intent.setSelector(null);
                        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);//成功得到意图内容
                        if (info == null) return true;
                        startActivityIfNeeded(intent, -1);//开启
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        commonWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void openFileChooser(ValueCallback<Uri> uriValueCallback, String s, String s2) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*"); //设置类型
                openFileCallback = uriValueCallback;
                WebViewActivity.this.startActivityForResult(intent, OPEN_FILE);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // Newer callback; the platform builds the picker intent from the page's accept
                // settings, and returning true tells the WebView the request is handled.
                Intent intent = fileChooserParams.createIntent();
                valueCallbackArray = valueCallback;
                WebViewActivity.this.startActivityForResult(intent, SHOW_FILE);
                return true;
            }
        });

        // JavaScript and DOM storage are enabled for the pages; wide viewport and overview mode
        // make the page fit the screen width.
        commonWebview.getSettings().setJavaScriptEnabled(true);
        commonWebview.getSettings().setDomStorageEnabled(true);
        commonWebview.getSettings().setUseWideViewPort(true);
        commonWebview.getSettings().setLoadWithOverviewMode(true);
        //  初始化了相关配置后，再加载指定网页
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        // A value containing a form tag is treated as raw HTML and loaded as markup with no base
        // URL instead of as an address.
        if (url.contains("<form")) {
            commonWebview.loadDataWithBaseURL(null, url,
                    "text/html", "utf-8", null);
        } else {
            commonWebview.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first and closes the screen only when there is none,
        // consuming the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && commonWebview.canGoBack()) {
            commonWebview.goBack(); //如果有上一页的时候，按返回键执行返回上一页事件
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @param url
     * @return 是否是需要跳转回应用首页相关事件的url
     */
    private boolean isJumpUrl(String url) {
        // Each pattern marks a detail page that the caller opens, not this WebView.
        return url.contains("/study/subject/detail") ||
                url.contains("/study/course/detail") ||
                url.contains("/exam/exam-detail/") ||
                url.contains("/study/task/") ||
                url.contains("/exam/research-activity/") ||
                url.contains("/activity/gensee/detail/") ||
                url.contains("/exam/paper/");
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before it is stopped, cleared and destroyed, so
        // it is no longer attached when destroy runs.
        if (commonWebview != null) {
            ViewParent parent = commonWebview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(commonWebview);
            }

            commonWebview.stopLoading();
            commonWebview.getSettings().setJavaScriptEnabled(false);
            commonWebview.clearHistory();
            commonWebview.clearView();
            commonWebview.removeAllViews();
            commonWebview.destroy();

        }
        super.onDestroy();
        // Releases the injected view references after the activity is torn down.
        ButterKnife.reset(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SHOW_FILE:
                // parseResult exists only from Lollipop, which matches the API level of
                // onShowFileChooser.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] results = android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    if (valueCallbackArray != null) {
                        valueCallbackArray.onReceiveValue(results);
                        // Cleared after delivery so the callback is completed only once.
                        valueCallbackArray = null;
                    }
                }
                break;
            case OPEN_FILE:
                // A cancelled pick or missing data sends null, which tells the page nothing was
                // chosen.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                openFileCallback.onReceiveValue(result);
                break;
        }
    }
}
