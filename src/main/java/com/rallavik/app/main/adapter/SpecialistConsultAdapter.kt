/*
 * Binds each specialist row: name, title, price and description text, a center-cropped avatar
 * loaded through GlideUtil, and a HotLimitView fed with the specialist's view_count.
 */
package com.rallavik.app.main.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.widget.HotLimitView
import com.rallavik.app.main.R

class SpecialistConsultAdapter(val data: ArrayList<SpecialistBean>) :
    BaseQuickAdapter<SpecialistBean, BaseViewHolder>(R.layout.item_specialist_consult, data) {


    override fun convert(helper: BaseViewHolder, item: SpecialistBean) {
        helper.setText(R.id.tv_specialist_name, item.name)
            .setText(R.id.tv_specialist_title, item.title)
            .setText(R.id.tv_specialist_money, item.price)
            .setText(R.id.tv_specialist_intro, item.desc)

        val limitView = helper.getView<HotLimitView>(R.id.view_hot_limit)
        val head = helper.getView<ImageView>(R.id.iv_specialist_head)
        GlideUtil.loadImageCenterCrop(mContext, item.avatar, head)
        // The holder may have shown another specialist before, so the limit view is cleared before
        // this item's count is applied.
        limitView.clearLimitView()
        limitView.setLimit(item.view_count)
    }

}
