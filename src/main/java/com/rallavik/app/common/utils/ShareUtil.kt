/*
 * Builds share links for detail pages and hands them to the Umeng share SDK. The get*ShareUrl
 * methods join a fixed base URL for each content type with an id. shareWeb wraps a link in a UMWeb
 * and shows ShareDialog; when a platform is tapped, it starts a ShareAction whose listener reports
 * the outcome with a toast. Each shareWeb call builds its own media object and dialog.
 */
package com.rallavik.app.common.utils

import android.app.Activity
import android.util.Log
import com.rallavik.app.common.R
import com.rallavik.app.common.dialogs.ShareDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

object ShareUtil {

    val TAG = "ShareUtil"

    /**
     * Base URLs for each kind of detail page; every getter appends an id to one of them.
     */
    private var collegeShareUrl = ""
    private var majorShareUrl = ""
    private var specialistShareUrl = ""
    private var postShareUrl = ""
    private var organizationShareUrl = ""
    private var courseShareUrl = ""
    private var noticeShareUrl = ""
    private var newsShareUrl = ""

    /**
     * Each base ends with a path segment and a slash, so getCollegeShareUrl(42) yields the college
     * base followed by "42".
     */
    init {
        collegeShareUrl = "http://wx.share.example/#/university-detail/"
        majorShareUrl = "http://wx.share.example/#/profession-detail/"
        specialistShareUrl = "http://wx.share.example/#/expert-detail/"
        postShareUrl = "http://wx.share.example/#/post/"
        organizationShareUrl = "http://wx.share.example/#/seller/"
        courseShareUrl = "http://wx.share.example/#/course/"
        noticeShareUrl = "http://wx.share.example/#/announcement-detail/"
        newsShareUrl = "http://wx.share.example/#/news-detail/"
    }

    fun getCollegeShareUrl(collegeId: Int): String {
        return collegeShareUrl + collegeId
    }

    fun getMajorShareUrl(id: Int): String {
        return majorShareUrl + id
    }

    fun getSpecialistShareUrl(id: Int): String {
        return specialistShareUrl + id
    }

    /**
     * Post ids are Strings and are appended exactly as given.
     */
    fun getPostShareUrl(id: String): String {
        return postShareUrl + id
    }

    fun getOrganizationShareUrl(id: Int): String {
        return organizationShareUrl + id
    }

    fun getCourseShareUrl(id: Int): String {
        return courseShareUrl + id
    }

    fun getNoticeShareUrl(id: Int): String {
        return noticeShareUrl + id
    }

    fun getNewsShareUrl(id: Int): String {
        // News links add a query after the id, so id 7 ends in "7?fromWhich=college".
        return newsShareUrl + id + "?fromWhich=college"
    }

    /**
     * Sets the link, title, description and the app_logo thumbnail on one UMWeb. Nothing is sent
     * until the user taps a platform in the dialog.
     */
    fun shareWeb(activity: Activity, url: String = "http://www.baidu.com", title: String = "学习助手", description: String = "学习助手", imageUrl: String = "") {
        Log.e(TAG, "shareUrl:" + url)
        val web = UMWeb(url)
        web.setTitle(title)
        web.setThumb(UMImage(activity, R.mipmap.app_logo))
        web.setDescription(description)
        val shareDialog = ShareDialog(activity)
        shareDialog.show()
        // All four buttons share the same web object and differ only in the SHARE_MEDIA target;
        // each tap creates a new result listener tied to this activity.
        shareDialog.setOnItemClickListener(object : ShareDialog.IClickListener {
            override fun onClickQQ() {
                ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(activity.shareResult()).share()
            }

            override fun onClickWechat() {
                ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(activity.shareResult()).share()
            }

            override fun onClickWechatCircle() {
                ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(activity.shareResult()).share()
            }

            override fun onClickQQSpace() {
                ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).withMedia(web).setCallback(activity.shareResult()).share()
            }
        })
    }

    /**
     * Defined as an Activity extension so this@shareResult supplies the toast's Context. Success,
     * error and cancel each show a short toast, and onStart does nothing.
     */
    private fun Activity.shareResult(): UMShareListener {
        return object : UMShareListener {
            override fun onResult(share_media: SHARE_MEDIA) {
                CommonUtils.toast(this@shareResult, "分享成功")
            }

            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                CommonUtils.toast(this@shareResult, "分享错误")
            }

            override fun onCancel(share_media: SHARE_MEDIA) {
                CommonUtils.toast(this@shareResult, "分享取消")
            }

            override fun onStart(share_media: SHARE_MEDIA) {

            }
        }
    }
}
