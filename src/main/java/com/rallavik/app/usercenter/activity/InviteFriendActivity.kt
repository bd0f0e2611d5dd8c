/*
 * Shows the user's invite link and two QR codes fetched from the user-center API, and lets the
 * user copy the link or save either QR image to external storage. initView fires one request, and
 * on success setData fills the views and attaches the click handlers, so nothing is clickable
 * until the data has loaded. Each save goes through checkPermissionSave, which obtains the storage
 * permission group if needed and then dispatches on the bitmap argument: a bitmap is written
 * straight to a JPEG file, while a null bitmap makes the path string be downloaded through Glide
 * on a worker thread. Both save routes end in setSystemImages, which registers the new file with
 * the system gallery.
 */
package com.rallavik.app.usercenter.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.dialogs.CancelOrOkDialog
import com.rallavik.app.common.entity.InviteCodeEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.FileUtil
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.usercenter.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException

import kotlinx.android.synthetic.main.activity_invite_friend.*
import org.jetbrains.anko.startActivity

class InviteFriendActivity : BaseActivity() {
    companion object {
        /**
         * Launches the screen without extras, so everything it shows comes from the network
         * request.
         */
        fun start(context: Context) {
            //创建跳转activity事件
            context.startActivity<InviteFriendActivity>()
        }
    }


    override fun setLayoutId(): Int {
        return R.layout.activity_invite_friend
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<MyToolBar>(R.id.toolbar).ivBack.setOnClickListener {
            finish()
        }
        // The invite data is requested once per creation of the activity.
        getInviteCode()
    }

    private fun getInviteCode() {
        // The loading state stays until one of the two subscribe callbacks switches the status
        // view to content or error.
        statusView.showLoading()
        // The request runs on the io scheduler, is tied to the activity lifecycle and global error
        // handling, and delivers on the main thread because both callbacks touch views.
        RetrofitHelper.getUserCenterApi()
            .getInviteCode()
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                statusView.showContent()
                setData(it.data)
            },
                {
                    // On failure the error state is shown and the throwable's message is toasted.
                    statusView.showError()
                    CommonUtils.toast(this, it.message)
                }
            )
    }

    private fun setData(data: InviteCodeEntity.DataBean) {
        //邀请链接
        val tvInviteUrl = findViewById<TextView>(R.id.tvInviteUrl)
        tvInviteUrl.text = data.url
        //注册二维码
        val qrcode = data.qrcode.split(",")[1]
        val decode = Base64.decode(qrcode, Base64.DEFAULT)
        // decodeByteArray yields null if the bytes are not a supported image format.
        val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
        val ivRegQRCode = findViewById<ImageView>(R.id.ivRegQRCode)
        ivRegQRCode.setImageBitmap(bitmap)
        //公众号二维码
        GlideUtil.loadImage(this,data.wechat_code, ivPublicQRCode)
        //监听点击事件
        ivCopy.setOnClickListener {
            //复制文字到粘贴板
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies whatever tvInviteUrl currently shows, which is data.url set above.
            val clip = ClipData.newPlainText("", tvInviteUrl.text)
            clipboard.setPrimaryClip(clip)
            CommonUtils.toast(this, "已复制到剪贴板")
        }
        //保存注册二维码
        ivRegQRCode.setOnClickListener {
            // The registration code passes the already decoded bitmap, so checkPermissionSave
            // takes the bitmap branch and the empty path is not used there.
            MaterialDialog.Builder(this)
                .title("保存图片？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                    checkPermissionSave("",bitmap)
                }).show()
        }
        //保存公众号二维码
        ivPublicQRCode.setOnClickListener {
            // Passing a null bitmap makes checkPermissionSave download wechat_code as a URL
            // instead.
            MaterialDialog.Builder(this)
                .title("保存图片？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                    checkPermissionSave(data.wechat_code,null)
                }).show()
        }
    }
    /**
     * 检查存储权限
     */
    internal fun checkPermissionSave(path: String, bitmap: Bitmap?) {
        // When the storage group is already granted the request is skipped and the else branch
        // saves immediately.
        if (!XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(object : OnPermission {
                    override fun noPermission(denied: List<String>, quick: Boolean) {
                        // With quick true the user is offered a dialog whose OK button opens the
                        // app's permission settings; otherwise only a toast is shown.
                        if (quick) {
                            CancelOrOkDialog(this@InviteFriendActivity, "缺少存储权限，请打开权限")
                                .setOnOKClickListener(object : CancelOrOkDialog.IClickListener {
                                    override fun onOkClickListener() {
                                        XXPermissions.gotoPermissionSettings(
                                            this@InviteFriendActivity,
                                            true
                                        )
                                    }
                                })
                        } else {
                            CommonUtils.toast(this@InviteFriendActivity, "获取权限失败")
                        }
                    }

                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                        // Saving happens only when isAll reports every requested permission
                        // granted; a partial grant just toasts.
                        if (isAll) {
                            if (bitmap == null)
                                saveImg(path)
                            else
                                saveImg(bitmap)
                        } else {
                            CommonUtils.toast(this@InviteFriendActivity, "未获取到部分权限")
                        }
                    }

                })
        } else {
            // Same dispatch as in hasPermission: a null bitmap selects the URL download, anything
            // else the direct write.
            if (bitmap == null)
                saveImg(path)
            else
                saveImg(bitmap)
        }
    }

    /**
     * 从网络上获取并保存图片
     */
    private fun saveImg(path: String) {
        // Files go under the external storage root in a folder named after the package, then
        // images, with the current time in milliseconds plus .jpg as the name.
        val imageDir =
            Environment.getExternalStorageDirectory().toString() + "/" + packageName + "/images/"
        FileUtil.createDirDirectory(imageDir)
        val saveFile = File(imageDir + System.currentTimeMillis().toString() + ".jpg")
        //从网络上获取图片
        var file: File? = null
        Log.e("saveFile:", saveFile.absolutePath)
        //保存至本地
        val thread = Thread(object : Runnable {
            override fun run() {
                try {
                    // submit().get() blocks until Glide has fetched the URL into a local file,
                    // which is why this runs on a separate Thread rather than the UI thread.
                    file = Glide.with(this@InviteFriendActivity)
                        .asFile()
                        .load(path)
                        .submit()
                        .get()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                }

                // A null file means the download failed, leading to the failure toast.
                if (file != null) {
                    Log.e("cacheFile:", file!!.absolutePath)
                    //复制图片到save
                    FileUtil.copy(file,saveFile)
                    //发送广播到系统图库
                    runOnUiThread {
                        CommonUtils.toast(
                            applicationContext, "保存成功:" +
                                    "图片保存在" + saveFile.absolutePath
                        )
                        setSystemImages(saveFile)
                    }
                } else {
                    runOnUiThread{
                        //保存失败
                        CommonUtils.toast(
                            applicationContext, "保存失败"
                        )
                    }
                }
            }
        })
        thread.start()

    }

    /**
     * 保存图片到本地
     */
    private fun saveImg(bitmap: Bitmap) {
        // Same directory and millisecond naming scheme as the URL variant.
        val imageDir =
            Environment.getExternalStorageDirectory().toString() + "/" + packageName + "/images/"
        FileUtil.createDirDirectory(imageDir)
        val saveFile = File(imageDir + System.currentTimeMillis().toString() + ".jpg")
        // This write runs synchronously on whichever thread calls it, here the main thread from
        // the dialog or permission callback.
        val out = BufferedOutputStream(FileOutputStream(saveFile))
        // JPEG at quality 100, the highest compression quality setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.close()
        CommonUtils.toast(
            applicationContext, "保存成功:" +
                    "图片保存在" + saveFile.absolutePath
        )
        //更新到系统相册
        setSystemImages(saveFile)

    }

    /**
     * 更新图库
     */
    internal fun setSystemImages(saveFile: File) {
        try {
            // insertImage adds the file to MediaStore's image collection; a FileNotFoundException
            // is caught so the broadcast below still goes out.
            MediaStore.Images.Media.insertImage(
                contentResolver,
                saveFile.absolutePath, saveFile.name, null
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // Asks the media scanner to index the saved file so it shows up in gallery apps.
        sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(
                    File(saveFile.path)
                )
            )
        )
    }

}
