/*
 * Collects feedback text and up to IMAGE_SIZE compressed images, then posts them as one multipart
 * form. imageList backs the grid adapter. Picked images sit at the front, followed by an add
 * placeholder (isShowAdd) while slots remain. isImageFull records that the placeholder was
 * dropped. Tapping the placeholder opens the picker, onActivityResult inserts the picks, and
 * delete removes one and restores the placeholder. Submit requires non-blank text.
 */
package com.rallavik.app.usercenter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.rallavik.app.common.adapter.AddImageAdapter
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.UploadImageEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.PictureSelectorConfig
import com.rallavik.app.usercenter.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_feedback.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.startActivity

class FeedbackActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity<FeedbackActivity>()
        }

        /**
         * Maximum number of images, also used as the grid's column count.
         */
        const val IMAGE_SIZE = 3
    }

    private val imageList = ArrayList<UploadImageEntity>()
    private val imageAdapter = AddImageAdapter(imageList)
    /**
     * True only after the placeholder was removed because the list holds IMAGE_SIZE images. Both
     * feedback() and the delete branch use it to tell whether the last entry is a real image.
     */
    private var isImageFull = false
    override fun setLayoutId(): Int = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.setOnClickListener { finish() }
        initData()
    }

    private fun initData() {
        rvFeedbackImage.layoutManager = GridLayoutManager(this, IMAGE_SIZE, RecyclerView.VERTICAL, false)
        rvFeedbackImage.adapter = imageAdapter
        // Seeds the list with the placeholder alone, so an empty selection still shows the add
        // tile.
        val uploadImageEntity = UploadImageEntity()
        uploadImageEntity.isShowAdd = true
        imageList.add(uploadImageEntity)
        imageAdapter.notifyDataSetChanged()
        imageAdapter.setOnItemChildClickListener { _, view, i ->
            when {
                view.id == R.id.imageView && imageList[i].isShowAdd -> { // 添加图片
                    // imageList.size counts the placeholder, hence the +1. With one image plus the
                    // placeholder (size 2), 3 - 2 + 1 allows two more.
                    PictureSelectorConfig.initMultiConfig(this, IMAGE_SIZE - imageList.size + 1)
                }
                view.id == R.id.ivDelete -> { // 删除图片
                    imageList.removeAt(i)
                    // A full list has no placeholder, so one is appended at the end to keep it as
                    // the last entry.
                    if (isImageFull) {
                        isImageFull = false
                        val uploadImageEntity = UploadImageEntity()
                        uploadImageEntity.isShowAdd = true
                        imageList.add(uploadImageEntity)
                    }
                    imageAdapter.notifyDataSetChanged()
                }
                else -> {
                }
            }
        }
        btnSubmit.setOnClickListener {
            // Whitespace-only text counts as empty and blocks the request.
            if (etContent.textEx.trim().isNotEmpty()) {
                feedback()
            } else {
                CommonUtils.toast(this, "请输入内容")
            }
        }
    }

    private fun feedback() {
        showLoading()
        val fileList = ArrayList<File>()
        // A size of 1 can only be the lone placeholder, since a full list has size IMAGE_SIZE, so
        // no files are added then.
        if (imageList.size > 1) {
            for ((i, entity) in imageList.withIndex()) {
                // The last entry is the add placeholder unless the list is full
                if (i == imageList.size - 1 && !isImageFull) {
                    continue
                }
                // url holds the compressed path set in onActivityResult.
                fileList.add(File(entity.url))
            }
        }
        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("content", etContent.textEx.trim())
        for (file in fileList) {
            multipartBody.addFormDataPart("img[]", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        }

        RetrofitHelper.userCenterApi.feedback(multipartBody.build())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Loading is hidden in both branches so the dialog never stays up after a
                    // reply or an error.
                    hideLoading()
                    CommonUtils.toast(this, "反馈成功")
                    finish()
                }) {
                    hideLoading()
                    CommonUtils.toast(this, it.message)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val list = PictureSelector.obtainMultipleResult(data)
            if (list.size > 0) {
                for (localMedia in list) {
                    // Only compressed picks are added, and the others are silently ignored.
                    if (localMedia.isCompressed) {
                        val compressPath = localMedia.compressPath
                        val uploadImageEntity = UploadImageEntity()
                        uploadImageEntity.isShowAdd = false
                        uploadImageEntity.url = compressPath
                        // Inserting at index 0 puts the newest image first and keeps the
                        // placeholder last.
                        imageList.add(0, uploadImageEntity)
                        // At IMAGE_SIZE + 1 entries the last one, index IMAGE_SIZE, is the
                        // placeholder. Example: two images plus the placeholder is size 3, and one
                        // more pick makes size 4, so index 3 is dropped and the list is marked
                        // full.
                        if (imageList.size == IMAGE_SIZE + 1) {
                            imageList.removeAt(IMAGE_SIZE)
                            isImageFull = true
                        }
                    }
                }
                imageAdapter.notifyDataSetChanged()
            }
        }
    }
}
