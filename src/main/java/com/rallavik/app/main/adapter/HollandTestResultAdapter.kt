/*
 * Shows each result's title followed by its key in parentheses, e.g. title "Type" and key "X" give
 * "Type(X)", and sets the description text from the item.
 */
package com.rallavik.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.HollandTestResultBean

class HollandTestResultAdapter(val data: ArrayList<HollandTestResultBean.ResultBean>) :
        BaseQuickAdapter<HollandTestResultBean.ResultBean, BaseViewHolder>(R.layout.item_personality_type, data){

    override fun convert(helper: BaseViewHolder, item: HollandTestResultBean.ResultBean) {
        helper.setText(R.id.tv_personality_title,item.title + "(" + item.key + ")")
                .setText(R.id.tv_personality_des,item.desc)
    }
}
