/*
 * Handles WeChat SDK callbacks by inheriting all behavior from EntryActivity.
 */
package com.zxy.yjcfr.wxapi;

public class WXEntryActivity extends EntryActivity {
}
