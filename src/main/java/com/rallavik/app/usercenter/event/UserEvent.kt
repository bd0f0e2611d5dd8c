package com.rallavik.app.usercenter.event

import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Events of the user centre.
 */
class UserEvent {
    /**
     * A platform account signed in that no user has yet: its platform and auth data, for binding.
     */
    class ThirdLoginEvent(val share_media: SHARE_MEDIA, val data: Map<String, String>)
}
