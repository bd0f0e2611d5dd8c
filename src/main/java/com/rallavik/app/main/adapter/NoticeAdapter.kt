/*
 * Binds each NoticeBean to an item_notice row that shows its title and its created_at value as the
 * creation date.
 */
package com.rallavik.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.NoticeBean
import com.rallavik.app.main.R

class NoticeAdapter(val data: ArrayList<NoticeBean>) :
    BaseQuickAdapter<NoticeBean, BaseViewHolder>(R.layout.item_notice, data) {


    override fun convert(helper: BaseViewHolder, item: NoticeBean) {
        helper.setText(R.id.tv_notice_title, item.title)
                .setText(R.id.tv_notice_create_date, item.created_at)
    }
}
