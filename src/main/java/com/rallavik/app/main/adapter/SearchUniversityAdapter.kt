/*
 * Renders college rows with the name, the address and a center-cropped logo loaded through
 * GlideUtil. Each row also gets one tag view per entry in the college's attrs. Taps on the
 * navigation icon are reported as a child click.
 */
package com.rallavik.app.main.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.widget.CustomFlexLayout
import com.rallavik.app.main.R
import com.rallavik.app.main.utils.TagUtils

class SearchUniversityAdapter(val data: ArrayList<CollegeBean>) :
    BaseQuickAdapter<CollegeBean, BaseViewHolder>(R.layout.item_university_info, data) {

    override fun convert(helper: BaseViewHolder, item: CollegeBean) {
        helper.setText(R.id.tv_school_name, item.name)
            .setText(R.id.tv_school_address, item.address)
            .addOnClickListener(R.id.iv_navigation)

        GlideUtil.loadImageCenterCrop(mContext, item.logo, helper.getView<ImageView>(R.id.iv_school_logo))
        val flexView = helper.getView<CustomFlexLayout>(R.id.flex_school_tag)
        // Holders are reused for other colleges, so tags from an earlier bind are removed before
        // this college's attrs are added.
        flexView.removeAllViews()

        val attrs = mutableListOf<CollegeBean.AttrsBean>()
        attrs.addAll(item.attrs)
        attrs.forEachIndexed { index, attrsBean ->
            val textTagView = TagUtils.createTagTextView(mContext)
            textTagView.text = attrsBean.name
            // The tag's index is passed in, so the color depends on position: the first attr is
            // styled with index 0, the second with 1, and so on.
            TagUtils.setTextTagColor(mContext, textTagView, index)
            flexView.addView(textTagView)
        }
    }

}
