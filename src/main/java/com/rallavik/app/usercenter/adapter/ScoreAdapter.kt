/*
 * Shows each score record's description, change amount and creation time in an item_score row.
 */
package com.rallavik.app.usercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.usercenter.ScoreEntity
import com.rallavik.app.usercenter.R

class ScoreAdapter(data: List<ScoreEntity.DataBean>) : BaseQuickAdapter<ScoreEntity.DataBean, BaseViewHolder>(R.layout.item_score, data) {
    override fun convert(helper: BaseViewHolder, item: ScoreEntity.DataBean) {
        helper.setText(R.id.tvScoreName,item.desc)
            .setText(R.id.tvScoreAdded,item.score_change.toString())
            .setText(R.id.tvDate,item.created_at.toString())
    }
}
