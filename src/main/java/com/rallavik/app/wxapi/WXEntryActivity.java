/*
 * All WeChat callback handling is inherited from Umeng's WXCallbackActivity.
 */
package com.rallavik.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
