/*
 * Grid adapter for icon entries that shows each name and loads its logo with an extra resource
 * chosen by position.
 */
package com.rallavik.app.main.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.main.R

class GaoKaoGridAdapter(val data: ArrayList<IconEntity.DataBean>) :
        BaseQuickAdapter<IconEntity.DataBean, BaseViewHolder>(R.layout.item_gaokao_grid, data) {


    override fun convert(helper: BaseViewHolder, item: IconEntity.DataBean) {
        helper.setText(R.id.tv_grid_name, item.name)
        val iconIcon = helper.getView<ImageView>(R.id.iv_grid_icon)
        // The fourth argument depends only on the row position, not on the item, so reordering the
        // data keeps each slot's resource fixed while the names and logos move. Positions 8 and
        // above match no branch and load nothing, so such a cell keeps whatever image its recycled
        // view last showed.
        when(helper.adapterPosition){
            0-> GlideUtil.loadCircleImage(mContext,item.logo,iconIcon, R.mipmap.icon_search_university)
            1-> GlideUtil.loadCircleImage(mContext,item.logo,iconIcon, R.mipmap.gaoxiaoku)
            2-> GlideUtil.loadCircleImage(mContext,item.logo,iconIcon, R.mipmap.zhuanyeku)
            3-> GlideUtil.loadCircleImage(mContext,item.logo,iconIcon, R.mipmap.tiaozhiyuan)
            4-> GlideUtil.loadCircleImage(mContext,item.logo,iconIcon, R.mipmap.paihangbang)
            5-> GlideUtil.loadCircleImage(mContext,item.logo,iconIcon, R.mipmap.zhuanjiazixun)
            6-> GlideUtil.loadCircleImage(mContext,item.logo,iconIcon, R.mipmap.zhuanyeceping)
            7-> GlideUtil.loadCircleImage(mContext,item.logo,iconIcon, R.mipmap.zhibo)
        }
    }

}
