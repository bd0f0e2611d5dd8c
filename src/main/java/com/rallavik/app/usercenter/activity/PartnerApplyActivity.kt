/*
 * Collects a partner applicant's name, ID card number, phone and one photo, then uploads them as a
 * multipart form. The add and preview views open the picker with REQUEST_LICENSE, and
 * onActivityResult stores the compressed image path in licenseUrl and shows it. The apply button
 * requires that path, the three text fields and the ticked agreement before applyForPartner sends
 * the form. The screen closes on success.
 */
package com.rallavik.app.usercenter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.luck.picture.lib.PictureSelector
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.PictureSelectorConfig
import com.rallavik.app.usercenter.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_partner_apply.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.startActivity

class PartnerApplyActivity : BaseActivity() {

    companion object {
        /**
         * Request code passed to the picker and matched in onActivityResult to accept the chosen
         * image.
         */
        const val REQUEST_LICENSE = 101
        fun start(context: Context) {
            context.startActivity<PartnerApplyActivity>()
        }
    }

    /**
     * Path of the compressed picked image. It stays empty until a pick succeeds, and the apply
     * check treats empty as missing.
     */
    private var licenseUrl = ""

    override fun setLayoutId(): Int {
        return R.layout.activity_partner_apply
    }

    override fun initView(savedInstanceState: Bundle?) {
        listener()
    }

    private fun listener() {
        toolbar.ivBack.setOnClickListener { finish() }
        ivAdd.setOnClickListener { PictureSelectorConfig.initSingleConfig(this, REQUEST_LICENSE) }
        ivLicense.setOnClickListener { PictureSelectorConfig.initSingleConfig(this, REQUEST_LICENSE) }
        // Checks run in order, so missing fields are reported before an unticked agreement and
        // each tap shows at most one toast.
        btnApply.setOnClickListener {
            if (licenseUrl.isEmpty() || etName.textEx.isEmpty() || etIDCard.textEx.isEmpty() || etPhone.textEx.isEmpty()) {
                CommonUtils.toast(this, "请将信息填写完整")
                return@setOnClickListener
            }
            if (!checkBox.isChecked) {
                CommonUtils.toast(this, "请勾选同意合伙人协议")
                return@setOnClickListener
            }
            applyForPartner()
        }
    }

    private fun applyForPartner() {
        showLoading()
        val file =  File(licenseUrl)
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", etName.textEx)
                .addFormDataPart("card_no", etIDCard.textEx)
                .addFormDataPart("phone", etPhone.textEx)
                .addFormDataPart("card_pic", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        val body = builder.build()
        // The request runs on the IO scheduler, bound to the activity lifecycle, with global error
        // handling. Callbacks run on the main thread, where both branches dismiss the loading
        // shown at the start.
        RetrofitHelper.getUserCenterApi()
                .partnerApply(body)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    CommonUtils.toast(this, "申请成功，请等待审核")
                    finish()
                },{ e: Throwable ->
                    hideLoading()
                    CommonUtils.toast(this, e.message)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.size > 0) {
                val media = selectList[0]
                // Results that are cancelled, empty or not compressed are ignored, so licenseUrl
                // keeps its previous value.
                if (media.isCompressed) {
                    when (requestCode) {
                        // A pick hides the add placeholder and shows the preview, which stays
                        // clickable for choosing again.
                        REQUEST_LICENSE -> {
                            ivLicense.visibility = View.VISIBLE
                            ivAdd.visibility = View.GONE
                            licenseUrl = media.compressPath
                            GlideUtil.loadImage(this, media.compressPath, ivLicense)
                        }
                    }
                }
            }
        }
    }

}
