/*
 * Two-level major list, marked deprecated, built on the library's multi-item adapter. TYPE_PERSON
 * rows show a major name with an arrow, and TYPE_CHILD rows show a child major name. Tapping a
 * parent row calls the library's expand or collapse for that position. The arrow image is chosen
 * from item.isExpanded on each bind.
 */
package com.rallavik.app.main.adapter

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.MajorLibBean
import com.rallavik.app.main.entity.MajorLibChildBean

@Deprecated("暂无用")
class MajorLibAdapter(val data: ArrayList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {


    /**
     * Each item type maps to a layout here, and convert branches on the same constants, so the two
     * must stay in step.
     */
    init {
        addItemType(TYPE_PERSON, R.layout.item_major_lib)
        addItemType(TYPE_CHILD, R.layout.item_major_lib_child)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            // The is check means a row whose type value doesn't match its class is left unbound.
            TYPE_PERSON -> if (item is MajorLibBean) {
                helper.setText(R.id.tv_major_name, item.major)
                        .setImageResource(R.id.iv_major_arrow,
                                if (item.isExpanded) R.mipmap.arrow_down else R.mipmap.arrow_right)
                // This is captured at bind time; the click listener uses this value, not the
                // holder's current position.
                val position = helper.adapterPosition
                helper.itemView.setOnClickListener {
                    if (item.isExpanded) {
                        collapse(position)
                    } else {
                        expand(position)
                    }
                }
            }
            TYPE_CHILD -> if (item is MajorLibChildBean) {
                helper.setText(R.id.tv_major_child_name, item.childMajor)
            }
        }
    }

    /**
     * Rotates the arrow 90 degrees when expanding and -90 when collapsing, pivoting at the view's
     * top-left corner. Each turn takes 200 ms, plays a second time because repeatCount is 1, and
     * keeps its end state through fillAfter.
     */
    private fun rotationAnim(iv: ImageView, isExpanded: Boolean) {
        if (isExpanded) {
            val animation = RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0f, Animation
                    .RELATIVE_TO_SELF, 0f)
            animation.interpolator = LinearInterpolator()
            animation.fillAfter = true
            animation.repeatCount = 1
            animation.duration = 200
            iv.startAnimation(animation)
        } else {
            val animation = RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0f, Animation
                    .RELATIVE_TO_SELF, 0f)
            animation.interpolator = LinearInterpolator()
            animation.fillAfter = true
            animation.repeatCount = 1
            animation.duration = 200
            iv.startAnimation(animation)
        }
    }


    companion object {
        /**
         * Each item's itemType must equal one of these values to pick the layout registered in
         * init.
         */
        val TYPE_PERSON = 0
        var TYPE_CHILD = 1
            private set
    }


}
