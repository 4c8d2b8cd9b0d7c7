/*
 * Receives WeChat SDK results that arrive as intents. When the plugin's API object is absent, it
 * opens the app's launch screen. Otherwise it passes the intent to handleIntent, which calls onReq
 * or onResp. onResp maps the response error code onto success or a localized error on the plugin's
 * current callback context; for a successful login the auth fields are sent as JSON. The activity
 * then finishes.
 */
package com.zxy.yjcfr.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import xu.li.cordova.wechat.Wechat;

public class EntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			if ( Wechat.instance.getWxAPI() == null) {
				startMainActivity();
			} else {
				Wechat.instance.getWxAPI().handleIntent(getIntent(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest delivery.
		setIntent(intent);

		try {
			if ( Wechat.instance.getWxAPI() == null) {
				startMainActivity();
			} else {
				Wechat.instance.getWxAPI().handleIntent(intent, this);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d("Cordova.Plugin.Wechat", resp.toString());

		// With no JavaScript call waiting for a result, the response is dropped and the app is
		// opened instead.
		if ( Wechat.instance.getCurrentCallbackContext() == null) {
			startMainActivity();
			return;
		}

		switch (resp.errCode) {
			case  BaseResp.ErrCode.ERR_OK:
				// Login responses carry extra fields that auth collects; other successes such as
				// sharing report plain success.
				if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
					auth(resp);
				} else {
					 Wechat.instance.getCurrentCallbackContext().success();
				}
				break;

			case  BaseResp.ErrCode.ERR_AUTH_DENIED:
				 Wechat.instance.getCurrentCallbackContext().error("授权失败");
				break;
			case  BaseResp.ErrCode.ERR_SENT_FAILED:
				 Wechat.instance.getCurrentCallbackContext().error("发送失败");
				break;
			case  BaseResp.ErrCode.ERR_UNSUPPORT:
				 Wechat.instance.getCurrentCallbackContext().error("微信不支持");
				break;
			case  BaseResp.ErrCode.ERR_COMM:
				 Wechat.instance.getCurrentCallbackContext().error("普通错误");
				break;
			case  BaseResp.ErrCode.ERR_USER_CANCEL:
				 Wechat.instance.getCurrentCallbackContext().error("用户点击取消并返回");
				break;
			default:
				 Wechat.instance.getCurrentCallbackContext().error("未知错误");
				break;

		}
		// Finishes once the result is reported, so the screen does not stay open.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not handled; the activity just closes.
		finish();
	}

	protected void startMainActivity() {
		// FLAG_ACTIVITY_NEW_TASK lets the launch screen start in its own task.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	protected void auth(BaseResp resp) {
		SendAuth.Resp authResp	= (SendAuth.Resp)resp;

		Log.d("Cordova.Plugin.Wechat", authResp.toString());

		JSONObject jsonObject = new JSONObject();

		try {
			// Copies the login code, state, country and language from the response.
			jsonObject.put("code", authResp.code);
			jsonObject.put("state", authResp.state);
			jsonObject.put("country", authResp.country);
			jsonObject.put("lang", authResp.lang);
		} catch (JSONException e) {
			// On a JSON failure the error is logged and the partly filled object is still sent.
			Log.e("Cordova.Plugin.Wechat", e.getMessage());
		}

		 Wechat.instance.getCurrentCallbackContext().success(jsonObject);
	}
}
