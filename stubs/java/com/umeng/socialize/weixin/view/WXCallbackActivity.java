/* Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity (not served): the
 * activity WeChat calls back after sign-in or share. No WeChat request is ever sent from here, so
 * there is nothing to hand on: it closes at once. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
