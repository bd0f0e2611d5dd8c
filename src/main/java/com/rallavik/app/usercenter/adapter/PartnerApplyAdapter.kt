/*
 * Lists partner applications in item_partner_apply rows with a fixed type label, the creation date
 * and a review status.
 */
package com.rallavik.app.usercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.usercenter.PartnerApplyEntity
import com.rallavik.app.usercenter.R

/**
 * 合伙人申请记录
 *
 */
class PartnerApplyAdapter(data: List<PartnerApplyEntity.DataBean>) : BaseQuickAdapter<PartnerApplyEntity.DataBean, BaseViewHolder>(R.layout.item_partner_apply, data) {
    override fun convert(helper: BaseViewHolder, item: PartnerApplyEntity.DataBean) {
        helper.setText(R.id.tvType,"合伙人申请")
            .setText(R.id.tvDate,item.created_at.toString())
            .setText(R.id.tvStatus,
                when(item.statusX){
                    "applied"-> "未审核"
                    "success"-> "审核通过"
                    else-> "审核拒绝"
                })
    }
}
