/*
 * An MVP activity for live session details whose view methods from GaoKaoContract.ILiveDetailView
 * have empty bodies. Its only active behaviour is the back button, which finishes the screen. The
 * class is annotated Deprecated.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.main.R
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.presenter.LiveDetailPresenter
import kotlinx.android.synthetic.main.activity_live_detail.*

@Deprecated("无用")
class LiveDetailActivity : BaseMvpActivity<LiveDetailPresenter>(), GaoKaoContract.ILiveDetailView {

    // Created lazily on first access, so every createPresenter call returns this same instance.
    private val mPresenter: LiveDetailPresenter by lazy { LiveDetailPresenter() }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, LiveDetailActivity::class.java))
        }
    }

    override fun createPresenter(): LiveDetailPresenter {
        return mPresenter
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_live_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar_live_detail.ivBack.setOnClickListener {
            finish()
        }
        toolbar_live_detail.ivRight.setOnClickListener { }
        toolbar_live_detail.ivRight2.setOnClickListener { }

    }

    override fun setLiveDetailData() {

    }

    override fun showLoadingView() {
    }

    override fun hideLoadingView() {
    }

    override fun setRequestError(code: Int, msg: String) {
    }
}
