/*
 * Processes WeChat payment callbacks like EntryActivity, then immediately finishes.
 */
package com.zxy.yjcfr.wxapi;

import android.os.Bundle;

public class WXPayEntryActivity extends EntryActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finish();
	}
}
