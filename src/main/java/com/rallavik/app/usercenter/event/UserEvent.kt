package com.rallavik.app.usercenter.event

import com.rallavik.app.common.entity.usercenter.OrderEntity
import com.rallavik.app.usercenter.activity.UserInfoActivity
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Events of the user centre.
 */
class UserEvent {
    /**
     * A platform account signed in that no user has yet: its platform and auth data, for binding.
     */
    class ThirdLoginEvent(val share_media: SHARE_MEDIA, val data: Map<String, String>)

    /**
     * The signed-in user's data changed (stored locally): screens showing it read it again.
     */
    class UserInfoChangeEvent

    /**
     * One field of the user's profile was edited on another screen: which field, and its new value.
     */
    class updateUserInfoEvent(val state: UserInfoActivity.UpdateUserState, val content: String)

    /**
     * Points were exchanged for lottery chances: how many chances were bought.
     */
    class ScoreAndAwardChangeEvent(val count: Int)

    /**
     * The order whose detail is to be shown.
     */
    class OrderInfoEvent(val dataBean: OrderEntity.DataBean)

    /**
     * A prize was received or exchanged: its award id.
     */
    class ExchangeEvent(val awardId: String)
}
