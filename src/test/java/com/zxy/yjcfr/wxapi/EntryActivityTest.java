package com.zxy.yjcfr.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.zxy.studentapp.CordovaPage;
import com.zxy.studentapp.MainActivity;

import java.lang.reflect.Field;

import org.apache.cordova.CallbackContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xu.li.cordova.wechat.Wechat;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    private CordovaPage page;
    private EntryActivity entry;

    @Before
    public void callWechatOnce() {
        page = new CordovaPage();
        assertTrue(page.exec("Wechat", "isWXAppInstalled", "Wechat1", "[]").endsWith("Wechat1 n0"));
    }

    /** Plays WeChat's part: a request left its callback pending, and WeChat answers it. */
    private String answer(String callbackId, Class<? extends EntryActivity> type, BaseResp resp) throws Exception {
        Field pending = Wechat.class.getDeclaredField("currentCallbackContext");
        pending.setAccessible(true);
        pending.set(Wechat.instance, callbackId == null ? null : new CallbackContext(callbackId, page.cordova()));
        entry = Robolectric.buildActivity(type).setup().get();
        entry.onResp(resp);
        return page.poll();
    }

    @Test
    public void authOkGivesCodeStateCountryAndLang() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "0a1b";
        resp.state = "login";
        resp.country = "CN";
        resp.lang = "zh_CN";
        assertTrue(answer("Wechat2", WXEntryActivity.class, resp)
                .endsWith("S01 Wechat2 {\"code\":\"0a1b\",\"state\":\"login\",\"country\":\"CN\",\"lang\":\"zh_CN\"}"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void otherOkGivesSuccessAndEachErrorItsMessage() throws Exception {
        assertTrue(answer("Wechat2", WXEntryActivity.class, new SendMessageToWX.Resp()).endsWith("S01 Wechat2 sOK"));
        int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_UNSUPPORT,
                BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL, -99};
        String[] messages = {"授权失败", "发送失败", "微信不支持", "普通错误", "用户点击取消并返回", "未知错误"};
        for (int i = 0; i < codes.length; i++) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            assertTrue(messages[i], answer("Wechat3", WXEntryActivity.class, resp).endsWith("F09 Wechat3 s" + messages[i]));
        }
    }

    @Test
    public void noPendingCallbackOpensTheLauncher() throws Exception {
        answer(null, WXEntryActivity.class, new SendMessageToWX.Resp());
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payEntryHandsOnTheAnswerAndCloses() throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer("Wechat4", WXPayEntryActivity.class, resp).endsWith("F09 Wechat4 s用户点击取消并返回"));
        assertTrue(entry.isFinishing());
    }
}
