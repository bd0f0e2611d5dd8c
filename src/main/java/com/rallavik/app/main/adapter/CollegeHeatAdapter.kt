/*
 * Renders a ranked list where each row shows a name and a count beside a fixed icon, with the rank
 * taken from the row's position rather than from the item.
 */
package com.rallavik.app.main.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.CollegeHeatBean

class CollegeHeatAdapter(val data: ArrayList<CollegeHeatBean>) :
        BaseQuickAdapter<CollegeHeatBean, BaseViewHolder>(R.layout.item_rank_list, data) {

    override fun convert(helper: BaseViewHolder, item: CollegeHeatBean) {
        helper.setText(R.id.tv_rank_name, item.name)

        val tvRank = helper.getView<TextView>(R.id.tv_rank_num)
        val imgRank = helper.getView<ImageView>(R.id.iv_rank_num)
        val tvHot = helper.getView<TextView>(R.id.tv_rank_hot_num)

        tvHot.text = item.num
        tvHot.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable
        (mContext, R.mipmap.icon_hot), null, null, null)

        // Resets the rank text, drawables and background first, because rows are recycled and the
        // branches below set only part of this state.
        tvRank.text = ""
        tvRank.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        tvRank.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))

        // Rank is position plus one: positions 0, 1 and 2 hide the number and show one of three
        // fixed images, while any later position, e.g. 4, shows the text "5" on a shaped
        // background. A position of -1, for a row not yet placed, gives 0 and falls to the text
        // branch.
        when (helper.adapterPosition + 1) {
            1 -> {
                tvRank.visibility = View.GONE
                imgRank.visibility = View.VISIBLE

                imgRank.setImageResource(R.mipmap.icon_one)
            }
            2 -> {
                tvRank.visibility = View.GONE
                imgRank.visibility = View.VISIBLE

                imgRank.setImageResource(R.mipmap.icon_two)
            }
            3 -> {
                tvRank.visibility = View.GONE
                imgRank.visibility = View.VISIBLE

                imgRank.setImageResource(R.mipmap.icon_three)
            }
            else -> {
                tvRank.visibility = View.VISIBLE
                imgRank.visibility = View.GONE

                tvRank.text = (helper.adapterPosition + 1).toString()
                tvRank.setBackgroundResource(R.drawable.tv_rank_num_bg_shape
                )
            }
        }
    }
}
