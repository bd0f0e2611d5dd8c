/*
 * Collects a written evaluation for a specialist, whose id arrives as an intent extra, and submits
 * it. submit trims the text and refuses an empty one with a toast. It sends the text on the IO
 * scheduler and handles the answer on the main thread. On success it posts ChatEvent.AccessEvent
 * and closes the screen; on error it shows the error's message.
 */
package com.rallavik.app.chat.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.rallavik.app.chat.R
import com.rallavik.app.chat.entity.ChatEvent
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * Evaluates a finished consultation with a specialist: the text goes to the server, then the chat
 * hears ChatEvent.AccessEvent and this screen closes.
 */
class AccessActivity : BaseActivity() {

    private var specialistId = ""

    override fun setLayoutId(): Int = R.layout.activity_access

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra leaves the id empty, and it is still sent as given.
        specialistId = intent.getStringExtra(SPECIALIST_ID) ?: ""
        findViewById<View>(R.id.access_back).setOnClickListener { finish() }
        findViewById<View>(R.id.access_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        val content = findViewById<EditText>(R.id.access_content).text.toString().trim()
        if (content.isEmpty()) {
            CommonUtils.toast(this, "请输入评价内容")
            return
        }
        // Each path of the subscription below hides this indicator again.
        showLoading()
        RetrofitHelper.getUserCenterApi().access(specialistId, content)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                CommonUtils.toast(this, "评价成功")
                // Posted on the main thread, before the screen closes.
                EventBus.getDefault().post(ChatEvent.AccessEvent())
                finish()
            }, {
                hideLoading()
                // it.message can be null for an exception built without a message.
                CommonUtils.toast(this, it.message)
            })
    }

    companion object {
        private const val SPECIALIST_ID = "SPECIALIST_ID"

        fun start(context: Context, specialistId: String) {
            context.startActivity(Intent(context, AccessActivity::class.java).putExtra(SPECIALIST_ID, specialistId))
        }
    }
}
