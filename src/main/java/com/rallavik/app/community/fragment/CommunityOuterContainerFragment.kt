/*
 * Stacks a CommunityRecommendFragment and a CommunityContainerFragment in one container and
 * switches between them with hide/show transactions instead of replacing either one. When the view
 * is created, initData either reuses the two children that the child fragment manager restored
 * under their tags, or creates and adds both with only the recommend fragment visible.
 * gotoCommunityFragment and backToSearchFragment then swap which child is shown. Both rely on
 * lateinit fields, so they must not be called before onViewCreated.
 */
package com.rallavik.app.community.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rallavik.app.community.R

class CommunityOuterContainerFragment : Fragment() {

    private lateinit var postContainerFragment: CommunityContainerFragment
    private lateinit var communitySearchFragment: CommunityRecommendFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_community_container_outer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        listener()
    }

    private fun initData() {
        // Looking the children up by tag after recreation reuses the restored fragments; the early
        // return only happens when both are found.
        val restoredSearch = childFragmentManager!!.findFragmentByTag(TAG_SEARCH) as? CommunityRecommendFragment
        val restoredPost = childFragmentManager!!.findFragmentByTag(TAG_POST) as? CommunityContainerFragment
        if (restoredSearch != null && restoredPost != null) {
            communitySearchFragment = restoredSearch
            postContainerFragment = restoredPost
            return
        }
        communitySearchFragment = CommunityRecommendFragment.newInstance()
        postContainerFragment = CommunityContainerFragment.newInstance()

        // Both are added, both hidden, then search is shown, all in one transaction, so only the
        // search fragment is visible after the commit.
        childFragmentManager!!.beginTransaction().add(R.id.fragmentContainer, communitySearchFragment, TAG_SEARCH)
                .add(R.id.fragmentContainer, postContainerFragment, TAG_POST)
                .hide(communitySearchFragment)
                .hide(postContainerFragment)
                .show(communitySearchFragment)
                .commit()
    }

    /**
     * Calling this before initData has run throws UninitializedPropertyAccessException, because
     * the fields are lateinit.
     */
    fun gotoCommunityFragment(){
        childFragmentManager!!.beginTransaction()
                .hide(communitySearchFragment)
                .show(postContainerFragment)
                .commit()
    }

    fun backToSearchFragment() {
        childFragmentManager!!.beginTransaction()
                .hide(postContainerFragment)
                .show(communitySearchFragment)
                .commit()
    }

    private fun listener() {

    }

    companion object {
        /**
         * These tags connect the add calls in initData to the findFragmentByTag lookups after
         * recreation.
         */
        private const val TAG_SEARCH = "community_search"
        private const val TAG_POST = "community_post_container"

        /**
         * The arguments bundle is empty; no options are passed to this fragment.
         */
        fun newInstance(): CommunityOuterContainerFragment {
            val fragment = CommunityOuterContainerFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
