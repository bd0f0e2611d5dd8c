/*
 * Collects a business entity's name, legal person, phone and three photos, then uploads them as
 * one multipart form. Each image view opens the picker with its own request code, and
 * onActivityResult maps that code back to one of three path fields and previews the image. The
 * commit button checks that all three paths and the three required text fields are filled. Only
 * then does merchantApply build and send the form, closing the screen on success.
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

import kotlinx.android.synthetic.main.activity_orginization_presence.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.startActivity

/**
 * 企业主体入驻
 */
class OrganizationPresenceActivity : BaseActivity() {

    /**
     * Request codes tie each picker launch to the path field its result fills in onActivityResult,
     * so they must stay distinct for the when there to route correctly.
     */
    companion object {
        const val REQUEST_LICENSE = 101
        const val REQUEST_ID_CARD_FRONT = 102
        const val REQUEST_ID_CARD_BACK = 103
        /**
         * Opens this screen from any Context through Anko's startActivity helper.
         */
        fun start(context: Context) {
            context.startActivity<OrganizationPresenceActivity>()
        }
    }

    /**
     * Local paths of the compressed images picked so far. Each stays empty until onActivityResult
     * stores a path, and the commit check relies on that.
     */
    private var licenseUrl = ""
    private var idCardFrontUrl = ""
    private var idCardBackUrl = ""

    override fun setLayoutId(): Int {
        return R.layout.activity_orginization_presence
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener { finish() }
        listener()
    }

    private fun listener() {
        // Both the placeholder and the preview use REQUEST_LICENSE, so the license can be picked
        // again after the first pick hides ivAdd.
        ivAdd.setOnClickListener { PictureSelectorConfig.initSingleConfig(this, REQUEST_LICENSE) }
        ivLicense.setOnClickListener { PictureSelectorConfig.initSingleConfig(this, REQUEST_LICENSE) }
        ivIDCardFront.setOnClickListener { PictureSelectorConfig.initSingleConfig(this, REQUEST_ID_CARD_FRONT) }
        ivIDCardBack.setOnClickListener { PictureSelectorConfig.initSingleConfig(this, REQUEST_ID_CARD_BACK) }
        btnCommit.setOnClickListener {
            // Blocks the submit while any image is unpicked or any required text is empty; email
            // and other contact are optional and not checked. For example, with only the license
            // and front picked, idCardBackUrl is still empty and the toast is shown.
            if (licenseUrl.isEmpty() || idCardBackUrl.isEmpty() || idCardFrontUrl.isEmpty() ||
                    etName.textEx.isEmpty() || etCorporate.textEx.isEmpty() || etPhone.textEx.isEmpty()) {
                CommonUtils.toast(this, "请将信息填写完整")
                return@setOnClickListener
            }
            merchantApply()
        }
    }

    /**
     * Builds the form from the stored paths and text fields and uploads it. The showLoading here
     * is matched by hideLoading in both subscribe branches.
     */
    private fun merchantApply() {
        showLoading()
        val license =  File(licenseUrl)
        val cardFront =  File(idCardFrontUrl)
        val cardBack =  File(idCardBackUrl)
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", etName.textEx)
                .addFormDataPart("legal_person", etCorporate.textEx)
                .addFormDataPart("phone", etPhone.textEx)
                .addFormDataPart("business_license", license.name, RequestBody.create(MediaType.parse("image/*"), license))
                .addFormDataPart("card_front", cardFront.name, RequestBody.create(MediaType.parse("image/*"), cardFront))
                .addFormDataPart("card_back", cardBack.name, RequestBody.create(MediaType.parse("image/*"), cardBack))
        // Optional fields become parts only when they have text, so empty ones are left out of the
        // form.
        if (!etQQWechat.textEx.isNullOrEmpty()) builder.addFormDataPart("other_contact", etQQWechat.textEx)
        if (!etEmail.textEx.isNullOrEmpty()) builder.addFormDataPart("email", etEmail.textEx)
        val body = builder.build()
        // The request runs on the IO scheduler, bound to the activity lifecycle, with global error
        // handling. Results arrive on the main thread so the toasts and finish can touch the UI.
        RetrofitHelper.getUserCenterApi()
                .merchantApply(body)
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
        // Only a successful pick whose first item was compressed is used. A cancelled or
        // uncompressed pick leaves the stored paths and previews unchanged.
        if (resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.size > 0) {
                val media = selectList[0]
                if (media.isCompressed) {
                    when (requestCode) {
                        // The license is the only case that swaps the placeholder for the preview
                        // view.
                        REQUEST_LICENSE -> {
                            ivLicense.visibility = View.VISIBLE
                            ivAdd.visibility = View.GONE
                            licenseUrl = media.compressPath
                            GlideUtil.loadImage(this, media.compressPath, ivLicense)
                        }
                        REQUEST_ID_CARD_FRONT -> {
                            idCardFrontUrl = media.compressPath
                            GlideUtil.loadImage(this, media.compressPath, ivIDCardFront)
                        }
                        else -> {
                            // Reached for REQUEST_ID_CARD_BACK and for any other request code, and
                            // all of them are stored as the back of the ID card.
                            idCardBackUrl = media.compressPath
                            GlideUtil.loadImage(this, media.compressPath, ivIDCardBack)
                        }
                    }
                }
            }
        }
    }

}
