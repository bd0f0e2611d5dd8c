/*
 * Collects a pre-registration for one college and hands it to ApplyInfoPresenter. startActivity
 * passes the college's name, which becomes the title, and its id, which is sent with the request.
 * commit checks the fields, builds an ApplyRequest, turns it into JSON with Gson and posts that as
 * the body. The presenter answers through applyCommitSuccess, which opens the success screen and
 * closes this one.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.main.R
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.request.ApplyRequest
import com.rallavik.app.main.presenter.ApplyInfoPresenter
import kotlinx.android.synthetic.main.activity_apply_info.*
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Pre-registration with a college: the applicant's details, sent as an ApplyRequest; on success
 * the success screen follows.
 */
class ApplyInfoActivity : BaseMvpActivity<ApplyInfoPresenter>(), GaoKaoContract.IApplyView {

    companion object {
        private const val COLLEGE_NAME = "collegeName"
        private const val COLLEGE_ID = "collegeId"

        fun startActivity(context: Context, collegeName: String, collegeId: String) {
            context.startActivity(Intent(context, ApplyInfoActivity::class.java)
                .putExtra(COLLEGE_NAME, collegeName).putExtra(COLLEGE_ID, collegeId))
        }
    }

    /**
     * Lazy, so that createPresenter and commit share one presenter instance.
     */
    private val mPresenter by lazy { ApplyInfoPresenter() }

    override fun createPresenter() = mPresenter

    override fun setLayoutId() = R.layout.activity_apply_info

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.tvTitle.text = intent.getStringExtra(COLLEGE_NAME)
        toolbar.ivBack.setOnClickListener { finish() }
        btnCommit.setOnClickListener { commit() }
    }

    private fun commit() {
        val fields = listOf(etName, etIdCard, etPhone, etHighSchool, etType, etScore, etSpecialty)
        when {
            // The checks run in order: any blank field stops first, so a blank phone gets the
            // fill-in message, not the phone-format one.
            fields.any { it.textTrimmed.isEmpty() } -> CommonUtils.toast(this, "请填写完整的报名信息")
            !CommonUtils.isPhone(etPhone.textTrimmed) -> CommonUtils.toast(this, "请输入正确的手机号")
            else -> {
                // Gender is 女 only when rbFemale is checked, otherwise 男; a missing college id
                // becomes an empty string instead of null. The arguments are positional and must
                // follow ApplyRequest's constructor order.
                val request = ApplyRequest(
                    etName.textTrimmed, if (rbFemale.isChecked) "女" else "男", etIdCard.textTrimmed,
                    etPhone.textTrimmed, intent.getStringExtra(COLLEGE_ID) ?: "", etHighSchool.textTrimmed,
                    etType.textTrimmed, etScore.textTrimmed, etSpecialty.textTrimmed
                )
                // Sent as UTF-8 JSON so the Chinese text keeps its characters.
                mPresenter.commitApplyInfo(RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), Gson().toJson(request)))
            }
        }
    }

    override fun applyCommitSuccess() {
        ApplySuccessActivity.startActivity(this)
        // Finishing after the start means going back from the success screen does not return to
        // the filled form.
        finish()
    }

    /**
     * Left empty: no loading view is shown while the request runs.
     */
    override fun showLoadingView() {
    }

    override fun hideLoadingView() {
    }
}
