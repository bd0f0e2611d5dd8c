/*
 * Shows each result symbol's title and picks its image from a fixed set according to the symbol's
 * key.
 */
package com.rallavik.app.main.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.MBTITestResultBean

class MBTITestResultAdapter(val data: ArrayList<MBTITestResultBean.SymbolBean>):
        BaseQuickAdapter<MBTITestResultBean.SymbolBean,BaseViewHolder>(R.layout.item_mbti_test_result,data) {

    override fun convert(helper: BaseViewHolder, item: MBTITestResultBean.SymbolBean) {
        helper.setText(R.id.tv_test_result_title,item.title)
        val resultImg = helper.getView<ImageView>(R.id.iv_test_result_img)
        // Only the eight single-letter keys listed map to images; any other key, including a
        // lowercase letter, sets no image, so a recycled row goes on showing the image of the item
        // it held before.
        when(item.key){
            "I"->resultImg.setImageResource(R.mipmap.img_i)
            "E"->resultImg.setImageResource(R.mipmap.img_e)
            "N"->resultImg.setImageResource(R.mipmap.img_n)
            "S"->resultImg.setImageResource(R.mipmap.img_s)
            "T"->resultImg.setImageResource(R.mipmap.img_t)
            "F"->resultImg.setImageResource(R.mipmap.img_f)
            "P"->resultImg.setImageResource(R.mipmap.img_p)
            "J"->resultImg.setImageResource(R.mipmap.img_j)
        }
    }

}
