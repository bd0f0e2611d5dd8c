/*
 * Builds a screen with two wrapping, row-ordered flexbox grids, one for search history and one for
 * recommended communities. Both grids are bound to one adapter over the same list, so they always
 * show the same entries. Views are set up in onCreate once the layout is inflated.
 */
package com.rallavik.app.community.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.rallavik.app.common.entity.community.CommunityBean
import com.rallavik.app.community.R
import com.rallavik.app.community.adapter.CommunitySearchAdapter

import kotlinx.android.synthetic.main.activity_temp_community.*

class TempCommunity : AppCompatActivity() {
    // The content view must be set before initData and listener, because the synthetic view
    // properties look their views up in this layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temp_community)
        initData()
        listener()
    }

    private fun listener() {
        ivMoreMessage.setOnClickListener {
        }
    }

    private fun initData() {
        // Each RecyclerView gets its own manager because a RecyclerView LayoutManager can be
        // attached to only one RecyclerView at a time.
        val historyManager = FlexboxLayoutManager(this)
        historyManager.flexWrap = FlexWrap.WRAP
        historyManager.flexDirection = FlexDirection.ROW
        historyManager.alignItems = AlignItems.STRETCH
        val commendManager = FlexboxLayoutManager(this)
        commendManager.flexWrap = FlexWrap.WRAP
        commendManager.flexDirection = FlexDirection.ROW
        commendManager.alignItems = AlignItems.STRETCH
        rcSearchHistory.layoutManager = historyManager
        rcRecommendCommunity.layoutManager = commendManager

        rcSearchHistory.adapter = searchAdapter

        // The same adapter instance backs both lists, so any change to historyData appears in both
        // grids.
        rcRecommendCommunity.adapter = searchAdapter
    }

    // Property initializers run when the activity is constructed, before onCreate, so
    // searchAdapter already exists when initData assigns it.
    private val historyData = arrayListOf<CommunityBean>()
    private val searchAdapter = CommunitySearchAdapter(historyData)
}
