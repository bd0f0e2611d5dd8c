package com.rallavik.app.common.utils

import android.content.Context
import android.util.Log

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

import com.rallavik.app.common.entity.ChatFinishBean
import com.rallavik.app.common.entity.UserInfoBean
import com.rallavik.app.common.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.litepal.LitePal
import org.litepal.crud.callback.SaveCallback
import org.litepal.crud.callback.UpdateOrDeleteCallback

object UserUtils {

    /**
     * Returns the first stored row; throws when the table is empty, so call only after a
     * successful getUserInfoFromServer has saved one.
     */
    fun getUserInfo(): UserInfoBean {
        return LitePal.findAll(UserInfoBean::class.java)[0]
    }


    fun saveUserInfo(userInfo: UserInfoBean) {
        // Updates the row whose id is 1, not by the bean's own id; nothing is written if no such
        // row exists.
        userInfo.update(1)
    }

    fun getUserInfoFromServer(success: () -> Unit, fail: (msg: String) -> Unit) {
        RetrofitHelper.getUserCenterApi().getUserInfo()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            // Old rows are deleted before the new one is saved, so success runs only after both
            // finish; the save result is not checked, so success also runs when isSaved is false.
            LitePal.deleteAllAsync(UserInfoBean::class.java)
                .listen(object : UpdateOrDeleteCallback() {
                    override fun onFinish(rowsAffected: Int) {
                        it.data.saveAsync().listen(object : SaveCallback() {
                            override fun onFinish(isSaved: Boolean) {
                                success()
                            }
                        })
                    }
                })
        }, {
            // Throws if the error carries no message, instead of calling fail.
            fail(it.message!!)
        })
    }


    fun loginJChat(context: Context, success: () -> Unit, fail: (msg: String) -> Unit) {
        RetrofitHelper.getUserCenterApi().getJChatAccount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.e("loginJChat", "username:" + it.data.username)
                // The username is passed as both account name and password.
                JMessageClient.login(it.data.username, it.data.username, object : BasicCallback() {
                    override fun gotResult(responseCode: Int, responseMessage: String) {
                        if (responseCode == 0) {
                            // The name is stored only when the login code is 0, so later readers
                            // never see a failed account.
                            SPUtils.putString(context, "JCHAT_USERNAME", it.data.username)
                            success()
                        } else {
                            Log.e("JMessage", "responseCode:$responseCode")
                            fail(responseMessage)
                        }
                    }
                })
            }, {
                fail(it.message!!)
            })
    }

    fun getFinishUnReadCount(jChatUserName: String): ChatFinishBean {
        // Opens the database before querying so the table exists on first use.
        LitePal.getDatabase()
        // Throws if no chat user is logged in.
        val myJChatUserName = JMessageClient.getMyInfo().userName
        val cFBs = LitePal.where(
            "myJChatUserName = ? and jChatUserName = ?",
            myJChatUserName, jChatUserName
        )
            .find(ChatFinishBean::class.java)
        return if (!cFBs.isEmpty()) {
            cFBs[0]
        } else {
            // An unsaved bean with count 0 is returned when no row matches; callers must save it
            // themselves to keep it.
            ChatFinishBean(myJChatUserName, jChatUserName, 0)
        }

    }
}
