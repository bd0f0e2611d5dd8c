/*
 * Implements the community routing service by handing each call to the matching activity starter
 * or fragment factory.
 */
package com.rallavik.app.community

import android.content.Context
import android.support.v4.app.Fragment
import com.rallavik.app.common.router.CommunityService
import com.rallavik.app.community.activity.CommunityActivity
import com.rallavik.app.community.activity.PostDetailActivity
import com.rallavik.app.community.fragment.CommunityOuterContainerFragment

class CommunityServiceImpl : CommunityService{

    override fun startPostDetailActivity(context: Context, communityId: String, postId : String) {
        // The activity starter takes postId before communityId, the reverse of this method's
        // parameters; keep that order when editing either side.
        PostDetailActivity.start(context, postId, communityId)
    }

    override fun startCommunityActivity(context: Context, communityId: String, communityName: String) {
        CommunityActivity.start(context, communityId, communityName)
    }

    override fun obtainCommunityFragment(): Fragment {
        return CommunityOuterContainerFragment.newInstance()
    }

}
