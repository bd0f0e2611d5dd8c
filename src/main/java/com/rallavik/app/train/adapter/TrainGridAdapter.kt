/*
 * Fills grid cells with a name and a circular logo, passing each of the first eight cells its own
 * bundled mipmap icon as the extra loader argument. getData_2 hands back the list the adapter was
 * constructed with.
 */
package com.rallavik.app.train.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.train.R

class TrainGridAdapter(private val data:ArrayList<IconEntity.DataBean>) :
    BaseQuickAdapter<IconEntity.DataBean, BaseViewHolder>(R.layout.item_train_grid,data) {

    override fun convert(helper: BaseViewHolder, item: IconEntity.DataBean) {
        helper.setText(R.id.tv_grid_name, item.name)
        val view = helper.getView<ImageView>(R.id.iv_grid_icon)
        // Positions 0 to 7 each get their own icon. From position 8 on, no branch matches, so no
        // image is loaded and the view keeps whatever a recycled cell last showed.
        when (helper.adapterPosition) {
            0 -> GlideUtil.loadCircleImage(mContext,
                item.logo, view,
                R.mipmap.icon_gaokao_help
            )
            1 -> GlideUtil.loadCircleImage( mContext,item.logo, view,
                R.mipmap.icon_xuelitisheng
            )
            2 -> GlideUtil.loadCircleImage(mContext, item.logo,view,
                R.mipmap.icon_zhiyezhengshu
            )
            3 -> GlideUtil.loadCircleImage(mContext, item.logo,view,
                R.mipmap.icon_drive_school
            )
            4 -> GlideUtil.loadCircleImage(mContext, item.logo,view,
                R.mipmap.icon_skill
            )
            5 -> GlideUtil.loadCircleImage(mContext, item.logo,view,
                R.mipmap.icon_kaoyan
            )
            6 -> GlideUtil.loadCircleImage(mContext, item.logo,view,
                R.mipmap.icon_liuxue
            )
            7 -> GlideUtil.loadCircleImage(mContext, item.logo,view,
                R.mipmap.icon_more
            )
        }
    }

    /**
     * Returns the same list reference given to the constructor and the base adapter. Callers that
     * modify it must notify the adapter themselves.
     */
    fun getData_2(): ArrayList<IconEntity.DataBean> {
        return data
    }
}
