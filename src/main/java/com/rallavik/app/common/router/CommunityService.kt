/*
 * Contract for the community module: callers get its Fragment, or open post and community screens
 * by string ids.
 */
package com.rallavik.app.common.router

import android.content.Context
import android.support.v4.app.Fragment

interface CommunityService {
    fun obtainCommunityFragment(): Fragment
    fun startPostDetailActivity(context: Context, communityId: String, postId: String)
    fun startCommunityActivity(context: Context, communityId: String, communityName: String)
}
