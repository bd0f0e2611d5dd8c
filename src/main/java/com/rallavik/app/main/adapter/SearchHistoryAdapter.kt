/*
 * Fills each search-history row with its stored keyword; the adapter keeps no other state and
 * wires no click handling.
 */
package com.rallavik.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.search.SearchHistoryBean
import com.rallavik.app.main.R

class SearchHistoryAdapter(data: ArrayList<SearchHistoryBean>) : BaseQuickAdapter<SearchHistoryBean, BaseViewHolder>(R.layout.item_search_history, data) {

    override fun convert(helper: BaseViewHolder, item: SearchHistoryBean) {
        helper.setText(R.id.tv_search_history_content, item.keyword)
    }

}
