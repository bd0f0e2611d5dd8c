/*
 * Collects a name, phone number and address to claim the award whose ID arrives in the launching
 * intent. The commit button trims the three fields, and if all are filled it passes them to
 * exchange. exchange sends them with the award ID to the user-center API on an IO thread, bound to
 * the activity lifecycle. On success it posts an ExchangeEvent and closes the screen; on failure
 * it shows the error message.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.event.UserEvent
import com.xw.repo.XEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class ReceivePrizeActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_receive_prize
    }

    /**
     * Set from the intent in initView; exchange uses it for both the request and the posted event,
     * so this screen should be opened through start.
     */
    private var awardId: String = ""
    override fun initView(savedInstanceState: Bundle?) {
        awardId = intent.getStringExtra(AWARD_ID)
        findViewById<MyToolBar>(R.id.toolbar).apply {
            ivBack.setOnClickListener { finish() }
        }
        findViewById<Button>(R.id.btnCommit).setOnClickListener {
            val name = findViewById<XEditText>(R.id.etName).textEx.trim().toString()
            val phone = findViewById<XEditText>(R.id.etPhone).textEx.trim().toString()
            val address = findViewById<XEditText>(R.id.etAddress).textEx.trim().toString()
            // The check runs after trimming, so whitespace-only input such as "  " counts as empty
            // and shows a toast instead of calling the API.
            if (name.isNotEmpty()&&phone.isNotEmpty()&&address.isNotEmpty()){
                exchange(name,phone,address)
            }else{
                CommonUtils.toast(this,"请输入完整信息")
            }
        }
    }

    companion object {
        private const val AWARD_ID = "AWARD_ID"
        /**
         * Stores awardId under AWARD_ID, the key that initView reads back.
         */
        fun start(context: Context, awardId: String) {
            context.startActivity<ReceivePrizeActivity>(AWARD_ID to awardId)
        }
    }

    private fun exchange(name:String,phone:String,address:String) {
        showLoading()
        RetrofitHelper.userCenterApi.exchange(awardId,name,phone,address)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each branch calls hideLoading to end the loading display that showLoading
                    // began.
                    hideLoading()
                    CommonUtils.toast(this, "兑换成功")
                    // The event carries awardId so that subscribers can tell which award was
                    // claimed.
                    EventBus.getDefault().post(UserEvent.ExchangeEvent(awardId))
                    finish()
                }, {
                    hideLoading()
                    CommonUtils.toast(this, it.message)
                })
    }

}
