package com.rallavik.app.community.event

import com.rallavik.app.common.entity.community.PostBean

/**
 * The community module's EventBus events.
 */
class CommunityEvent {

    /** Show the posts of this community (topic). */
    class SearchCommunityEvent(val communityId: String, val communityName: String)

    /** Posts were added, deleted or commented on: reload the post lists. */
    class RefreshPostListEvent

    /** A community's post count changed: reload the community lists. */
    class RefreshCommunityEvent

    /** The post list of this type (CommunityInnerFragment.TYPE_*) wants its next page. */
    class LoadMorePostListEvent(val fragmentType: Int)

    /**
     * A page of posts for the list of type [fragmentType] (CommunityInnerFragment.TYPE_*):
     * replaces the list when [isRefresh], else is appended to it.
     */
    class PostListEvent(val fragmentType: Int, val isRefresh: Boolean, val postBeanList: List<PostBean>)
}
