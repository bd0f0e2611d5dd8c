/*
 * Lets the user write a post, choose a category and attach up to nine images, then submits it as a
 * multipart form. The image list is also the grid's data: picked images come first, and a
 * placeholder entry acting as the add button sits last. The one exception is when nine images fill
 * the list, which isImageFull records. Picker results go in before the placeholder, deletions
 * restore it, and post skips it when collecting files. On success the screen broadcasts refresh
 * events and closes.
 */
package com.rallavik.app.community.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.rallavik.app.common.adapter.AddImageAdapter
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.UploadImageEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.PictureSelectorConfig
import com.rallavik.app.community.R
import com.rallavik.app.community.event.CommunityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_post.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * 描述:发布话题等界面
 */
class PostActivity : BaseActivity() {
    companion object {
        const val COMMUNITY_ID = "COMMUNITY_ID"
        /**
         * Maximum number of attached images; the list holds one more entry only for the add
         * placeholder.
         */
        const val IMAGE_SIZE = 9
        fun start(context: Context, communityId: String) {
            context.startActivity<PostActivity>(COMMUNITY_ID to communityId)
        }
    }

    /**
     * True when the list holds IMAGE_SIZE images and the placeholder has been removed.
     */
    private var isImageFull = false
    private val imageList = arrayListOf<UploadImageEntity>()
    private val imageAdapter = AddImageAdapter(imageList)

    private var uploadImgLocalPath = ""

    private var communityId = ""

    /**
     * Values sent as the category field, chosen by the radio button checked in rgPost; the first
     * is the default.
     */
    private val categories = arrayOf("community", "public", "barter")

    private var category = categories[0]

    override fun setLayoutId(): Int {
        return R.layout.activity_post
    }

    override fun initView(savedInstanceState: Bundle?) {
        communityId = intent.getStringExtra(COMMUNITY_ID)
        toolbarPost.ivBack.setOnClickListener {
            finish()
        }
        initData()
        listener()
    }

    private fun listener() {
        imageAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view?.id == R.id.imageView) {
                if (imageList[position].isShowAdd()) {
                    // Limits the picker to the free slots: with three images plus the placeholder,
                    // size is 4, so 9 - 4 + 1 = 6 more may be chosen.
                    PictureSelectorConfig.initMultiConfig(this@PostActivity, IMAGE_SIZE - imageList.size + 1)
                    return@setOnItemChildClickListener
                }
            }
            if (view?.id == R.id.ivDelete) {
                // Removing an entry from a full list frees a slot, so the placeholder is appended
                // again at the end; otherwise it is still present.
                imageList.removeAt(position)
                if (isImageFull) {
                    isImageFull = false
                    val uploadImageEntity = UploadImageEntity()
                    uploadImageEntity.setShowAdd(true)
                    imageList.add(uploadImageEntity)
                }
                imageAdapter.notifyDataSetChanged()
            }
        }
        toolbarPost.tvRight.setOnClickListener {
            if (etContent.textEx.isNotEmpty()) {
                post(etContent.textEx)
            } else {
                CommonUtils.toast(this, "请输入内容")
            }
        }
        rgPost.setOnCheckedChangeListener { group, checkedId ->
            category = when(checkedId) {
                R.id.rbPost -> categories[0]
                R.id.rbPublicWelfare -> categories[1]
                else -> categories[2]
            }
        }
    }

    private fun initData() {
        rvPostImage.layoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
        rvPostImage.adapter = imageAdapter
        val addImage = UploadImageEntity()
        addImage.setShowAdd(true)
        // The grid starts with only the placeholder, which the list logic assumes is present
        // unless the list is full.
        imageList.add(addImage)
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * 发布话题
     */
    private fun post(content: String) {
        showLoading()
        val imageContainer = arrayListOf<File>()
        // Size 1 means only the placeholder, so no files are sent. Otherwise every entry is
        // collected except the last when the list is not full, since that one is the placeholder.
        if (imageList.size > 1) {
            imageList.forEachIndexed { index, uploadImgEntity ->
                if (index == imageList.size - 1 && !isImageFull) {

                } else {
                    imageContainer.add(File(uploadImgEntity.getUrl()))
                }
            }
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("category", category)
                .addFormDataPart("topic_id", communityId)
                .addFormDataPart("content", content)
                .addFormDataPart("title", "测试")
        imageContainer.forEach {
            builder.addFormDataPart("img[]", it.name, RequestBody.create(MediaType.parse("image/*"), it))
        }
        val body = builder.build()
        // Runs the request on the IO scheduler, binds it to the activity lifecycle and applies the
        // shared error handling. Results arrive on the main thread, where the loading view is
        // hidden on either outcome.
        RetrofitHelper.getCommunityApi()
                .post(body)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    hideLoading()
                    CommonUtils.toast(this, "发布成功")
                    // Both refresh events are posted before the screen closes.
                    EventBus.getDefault().post(CommunityEvent.RefreshPostListEvent())
                    EventBus.getDefault().post(CommunityEvent.RefreshCommunityEvent())
                    finish()
                }, {
                    hideLoading()
                    CommonUtils.toast(this, it.message)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val result: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            if (result.isNotEmpty()) {
                for (media: LocalMedia in result) {
                    // Only compressed results are added, using their compressed path; any others
                    // are skipped.
                    if (media.isCompressed) {
                        uploadImgLocalPath = media.compressPath
                        val uploadImageEntity = UploadImageEntity()
                        uploadImageEntity.setShowAdd(false)
                        uploadImageEntity.setUrl(uploadImgLocalPath)
                        // Inserts before the last entry, keeping the placeholder at the end.
                        imageList.add(imageList.size - 1, uploadImageEntity)
                        // Reaching IMAGE_SIZE + 1 entries means nine images plus the placeholder
                        // at index IMAGE_SIZE. That entry is removed and the list is marked full.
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
