/*
 * Shows each invited friend's name, level and partner grade in an item_invite_friend row.
 */
package com.rallavik.app.usercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.usercenter.InviteFriendEntity
import com.rallavik.app.usercenter.R

class InviteFriendAdapter(data: List<InviteFriendEntity.DataBean>) : BaseQuickAdapter<InviteFriendEntity.DataBean, BaseViewHolder>(R.layout.item_invite_friend, data) {
    override fun convert(helper: BaseViewHolder, item: InviteFriendEntity.DataBean) {
        // partner_role maps "gold", "platinum" and "diamond" to their partner titles. Any other
        // value, such as an empty or unknown role, shows the ordinary-member label.
        helper.setText(R.id.tvNick,item.name)
            .setText(R.id.tvUserLevel,item.level.toString())
            .setText(R.id.tvUserGrade,
                when(item.partner_role){
                    "gold"-> "黄金合伙人"
                    "platinum"-> "铂金合伙人"
                    "diamond"-> "钻石合伙人"
                    else-> "普通会员"
                })
    }
}
