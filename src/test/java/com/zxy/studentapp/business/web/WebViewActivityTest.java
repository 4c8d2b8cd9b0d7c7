/*
 * Robolectric tests for WebViewActivity. Each test opens the screen with webUrl and webTitle
 * extras, then drives its WebView client and chrome client directly to check loading, link
 * routing, SSL handling, file choosing, back handling and teardown. Three shadows replace platform
 * parts: the file chooser's result parser for every test, and the task manager and the debugging
 * switch for the single tests that opt into them. Shadow fields are static, so tests reset or read
 * them around the call under test.
 */
package com.zxy.studentapp.business.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.*;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zxy.studentapp.R;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.ShadowFileChooserParams.class)
public class WebViewActivityTest {
    private static final String URL = "https://portal.example/a";
    private static final Uri FILE = Uri.parse("content://files/1");
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;

    /** The host's WebView provider, which Robolectric lacks. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Yields the returned data Uri only for RESULT_OK with data, and null otherwise; a
            // cancelled pick, for example, gives null.
            return data == null || resultCode != Activity.RESULT_OK ? null : new Uri[]{data.getData()};
        }
    }

    /** The system's side of startActivityIfNeeded: records what it is asked to start. */
    @Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
    public static class ShadowTaskManager {
        static Intent started;

        @Implementation
        protected static IActivityTaskManager getService() {
            // Any call on the proxy stores the last Intent among its arguments in started and
            // returns 0.
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[]{IActivityTaskManager.class}, (proxy, method, args) -> {
                        for (Object arg : args) if (arg instanceof Intent) started = (Intent) arg;
                        return 0;
                    });
        }
    }

    /** Records the debugging switch. */
    @Implements(WebView.class)
    public static class ShadowDebugWebView extends ShadowWebView {
        /**
         * Stays null if the method is never called, in which case unboxing it for assertFalse
         * fails.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    private ShadowWebView open(String url) {
        Intent intent = new Intent().putExtra("webUrl", url).putExtra("webTitle", "课程");
        // setup runs the activity through create, start and resume, so the page is already loading
        // when this returns.
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        return shadowOf(page());
    }

    private WebView page() {
        // The cast holds because the wrapper's view here is a system WebView, which is what the
        // shadow tracks.
        return (WebView) activity.commonWebview.getView();
    }

    private boolean click(String url) {
        return shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), url);
    }

    @Test
    @Config(shadows = ShadowDebugWebView.class)
    public void opensThePageUnderItsTitle() {
        assertEquals(URL, open(URL).getLastLoadedUrl());
        // Requires the switch to have been set, and set to false.
        assertFalse(ShadowDebugWebView.debugging);
        assertEquals("课程", activity.titleView.getTitleTv().getText().toString());
        assertEquals(View.INVISIBLE, activity.titleView.getMoreView().getVisibility());

        // A webUrl that is markup rather than a URL goes through loadDataWithBaseURL.
        assertEquals("<form></form>", open("<form></form>").getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void clientAppLinksOpenTheAppOrAskToInstallIt() {
        open(URL);
        // Returning true means the WebView does not load the link itself.
        assertTrue(click("weixin://wap/pay?prepayid=1"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", opened.getDataString());

        // From here on, unresolvable intents fail to start, so the alipays link leads to the
        // install-client toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(click("alipays://platformapi/startApp?appId=1"));
        assertEquals(activity.getString(R.string.please_install_client), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gobackAndJumpUrlsCloseTheScreen() {
        open(URL);
        click("https://goback.learning-portal.example/");
        assertTrue(activity.isFinishing());

        open(URL);
        click("https://portal.example/study/course/detail/7");
        assertTrue(activity.isFinishing());
        // The jump URL also comes back as special_url with result code 0, RESULT_CANCELED, which
        // AndUtilPlugin forwards anyway because it ignores the code.
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals("https://portal.example/study/course/detail/7",
                shadowOf(activity).getResultIntent().getStringExtra("special_url"));
    }

    @Test
    @Config(shadows = ShadowTaskManager.class)
    public void intentLinksStartWhereTheyResolve() throws Exception {
        String url = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        open(URL);
        // Cleared because the static field outlives earlier tests.
        ShadowTaskManager.started = null;
        assertTrue(click(url));
        // With nothing resolving the intent, the click is still consumed but nothing starts.
        assertNull(ShadowTaskManager.started);

        Intent target = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(target, new ResolveInfo());
        assertTrue(click(url));
        assertEquals("zxing://scan/", ShadowTaskManager.started.getDataString());
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        open(URL);
        boolean[] cancelled = {false};
        shadowOf(page()).getWebViewClient().onReceivedSslError(page(), new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, URL));
        assertTrue(cancelled[0]);
    }

    @Test
    public void chosenFileOrNoneReachesThePage() {
        open(URL);
        WebChromeClient chrome = shadowOf(page()).getWebChromeClient();
        Uri[][] files = new Uri[1][];
        // The params' createIntent decides which picker starts, here ACTION_PICK.
        chrome.onShowFileChooser(page(), value -> files[0] = value, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_PICK); }
        });
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FILE));
        // The OK result runs through the shadow parser, which yields the chosen Uri.
        assertArrayEquals(new Uri[]{FILE}, files[0]);

        Uri[] file = {FILE};
        // The older chooser entry starts ACTION_GET_CONTENT. Presetting FILE proves that the
        // callback really wrote null on cancel.
        chrome.openFileChooser(value -> file[0] = value, "", "");
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(file[0]);
    }

    @Test
    public void backGoesBackInThePageElseCloses() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ShadowWebView shadow = open(URL);
        shadow.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        activity.titleView.getBackView().performClick();
        // The back key and the title's back view each call goBack while history allows it, hence
        // 2.
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.titleView.getBackView().performClick();
        assertTrue(activity.isFinishing());

        open(URL);
        // Without history, the back key closes the screen and still reports the key as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyTakesTheWebViewOutAndDestroysIt() {
        ShadowWebView shadow = open(URL);
        com.tencent.smtt.sdk.WebView webView = activity.commonWebview;
        controller.destroy();
        // The WebView is detached from its parent before it is destroyed.
        assertNull(webView.getParent());
        assertTrue(shadow.wasDestroyCalled());
    }
}
