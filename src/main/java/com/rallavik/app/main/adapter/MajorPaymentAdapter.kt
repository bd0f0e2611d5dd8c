/*
 * Shows a ranking of majors by pay. Each row has a name, an income range and a rank marker: a
 * medal image for the top three and a numbered badge for every rank below that.
 */
package com.rallavik.app.main.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.MajorPaymentBean

class MajorPaymentAdapter (val data: ArrayList<MajorPaymentBean>):
        BaseQuickAdapter<MajorPaymentBean,BaseViewHolder>(R.layout.item_rank_list,data){
    override fun convert(helper: BaseViewHolder, item: MajorPaymentBean) {
        // The range reads, for example, "¥8k - 15k" when income_min is 8 and income_max is 15.
        helper.setText(R.id.tv_rank_name,item.name)
                .setText(R.id.tv_rank_hot_num,"¥${item.income_min}k - ${item.income_max}k")
        val tvNum = helper.getView<TextView>(R.id.tv_rank_num)
        val ivNum = helper.getView<ImageView>(R.id.iv_rank_num)
        // The text, background and drawables are cleared first because the holder may have shown
        // another rank before.
        tvNum.text = ""
        tvNum.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white))
        tvNum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        // adapterPosition is zero-based, so adding 1 gives the displayed rank; position 0 becomes
        // rank 1.
        when(helper.adapterPosition + 1){
            1->{
                tvNum.visibility = View.GONE
                ivNum.visibility = View.VISIBLE
                ivNum.setImageResource(R.mipmap.icon_one)
            }
            2->{
                tvNum.visibility = View.GONE
                ivNum.visibility = View.VISIBLE
                ivNum.setImageResource(R.mipmap.icon_two)
            }
            3->{
                tvNum.visibility = View.GONE
                ivNum.visibility = View.VISIBLE
                ivNum.setImageResource(R.mipmap.icon_three)
            }
            else->{
                // From rank 4 onward, for example at position 3, "4" is shown on the badge shape
                // and the medal image is hidden.
                tvNum.visibility = View.VISIBLE
                ivNum.visibility = View.GONE
                tvNum.text = "${helper.adapterPosition + 1}"
                tvNum.setBackgroundResource(R.drawable.tv_rank_num_bg_shape)
            }
        }
    }

}
