/*
 * Binds each AwardBean to an item_award_info row. The title and creation date are always shown.
 * The status string decides whether the tvAwardStatus badge is visible, and which background and
 * label it gets. Every branch registers tvAwardStatus as a child-click target, so taps reach the
 * item-child click listener that the owning screen sets on the adapter.
 */
package com.rallavik.app.usercenter.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.usercenter.AwardBean
import com.rallavik.app.usercenter.R

/**
 * 奖品信息
 *
 */
class AwardAdapter(data: List<AwardBean>) : BaseQuickAdapter<AwardBean, BaseViewHolder>(R.layout.item_award_info, data) {
    override fun convert(helper: BaseViewHolder, item: AwardBean) {
        helper.setText(R.id.tvAwardInfo, item.title)
        // Fetched once because three of the four branches set its visibility, background and text.
        val tvAwardStatus = helper.getView<TextView>(R.id.tvAwardStatus)
        // Status is matched by exact string. Any value other than the three listed ones, null
        // included, falls to the else branch.
        when {
            item.status == "unreceived" -> {//领取
                tvAwardStatus.visibility = View.VISIBLE
                tvAwardStatus.setBackgroundResource(R.drawable.shape_award_info_toget)
                tvAwardStatus.text = "领取"
                helper.setText(R.id.tvDate,item.created_at)
                helper.addOnClickListener(R.id.tvAwardStatus)
            }
            item.status == "apply" ->{//领奖中
                tvAwardStatus.visibility = View.VISIBLE
                tvAwardStatus.setBackgroundResource(R.drawable.shape_award_info_got)
                tvAwardStatus.text = "领奖中"
                helper.setText(R.id.tvDate,item.created_at)
                helper.addOnClickListener(R.id.tvAwardStatus)
            }
            item.status == "empty" ->{
                tvAwardStatus.visibility = View.GONE
                helper.setText(R.id.tvDate,item.created_at)
                helper.addOnClickListener(R.id.tvAwardStatus)
            }
            else ->{//已领取
                tvAwardStatus.visibility = View.VISIBLE
                tvAwardStatus.setBackgroundResource(R.drawable.shape_award_info_got)
                tvAwardStatus.text = "已领取"
                helper.setText(R.id.tvDate,item.created_at)
                helper.addOnClickListener(R.id.tvAwardStatus)
            }
        }
    }

}
