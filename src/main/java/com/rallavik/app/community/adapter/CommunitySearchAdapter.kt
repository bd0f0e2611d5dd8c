/*
 * Shows matching communities as plain rows in the search-history layout, binding only each
 * community's title, without logo, description or counts.
 */
package com.rallavik.app.community.adapter


import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.community.CommunityBean
import com.rallavik.app.community.R

class CommunitySearchAdapter(data: ArrayList<CommunityBean>) :
    BaseQuickAdapter<CommunityBean, BaseViewHolder>(R.layout.item_search_history, data) {
    override fun convert(helper: BaseViewHolder, item: CommunityBean) {
        helper.setText(R.id.tv_search_history_content, item.title)
    }
}
