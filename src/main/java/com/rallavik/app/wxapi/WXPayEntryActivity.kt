/*
 * Receives WeChat Pay results. The launching intent is handed to an IWXAPI, which calls back
 * onResp. There, code 0 posts a PaySuccessToWechatEvent on the default EventBus, -1 shows a
 * failure toast and any other code a cancel toast. The activity then closes, and onReq ignores
 * incoming requests.
 */
package com.rallavik.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.rallavik.app.common.entity.event.PaySuccessToWechatEvent
import com.rallavik.app.common.utils.CommonUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private val TAG = "WXPayEntryActivity"
    /**
     * Set in onCreate, which runs before onNewIntent can use it.
     */
    private lateinit var api : IWXAPI
    override fun onResp(p0: BaseResp?) {
        if (p0 != null) {
            Log.e(TAG, "errCode:" + p0.errCode + ",errMsg:" + p0.errStr)
            if (p0.errCode == 0) {
                EventBus.getDefault().post(PaySuccessToWechatEvent())
            } else if (p0.errCode == -1) {
                CommonUtils.centerToast(this, "支付失败")
            } else {
                CommonUtils.centerToast(this, "支付取消")
            }
        }

        // Runs even for a null response, so the activity never stays open after a callback.
        finish()
    }

    override fun onReq(p0: BaseReq?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new one and not the
        // launching intent.
        setIntent(intent)
        api.handleIntent(intent, this)
    }
}
