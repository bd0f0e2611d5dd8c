/*
 * Binds each college to a list row, filling in the name, match type, logo and one coloured tag per
 * attribute inside a flex layout. The list passed to the constructor serves as the adapter's data
 * and is also exposed unchanged as data_2.
 */
package com.rallavik.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.widget.CustomFlexLayout
import com.rallavik.app.main.R
import com.rallavik.app.main.utils.TagUtils

class UniversityLibAdapter(private val data: ArrayList<CollegeBean>) : BaseQuickAdapter<CollegeBean, BaseViewHolder>(R.layout.item_lib_info, data) {

    val data_2: ArrayList<CollegeBean>
        get() = data

    override fun convert(helper: BaseViewHolder, item: CollegeBean) {
        helper.setText(R.id.tv_lib_name, item.name)
                .setText(R.id.tvMatchType, item.matchType ?: "")
        GlideUtil.loadImageCenterCrop(mContext, item.logo, helper.getView(R.id.iv_lib_logo))
        val flTagLayout = helper.getView<CustomFlexLayout>(R.id.fl_school_tag)
        // Rows are recycled, so the old tags are removed before new ones are added; without this,
        // tags from earlier bindings would pile up.
        flTagLayout.removeAllViews()
        val tagDataList = ArrayList<CollegeBean.AttrsBean>()
        tagDataList.addAll(item.attrs)
        val dataSize = tagDataList.size
        for (i in 0 until dataSize) {
            val tvTag = TagUtils.createTagTextView(mContext)
            tvTag.text = tagDataList[i].name
            // The colour is picked by tag index, so the first tag in every row gets the same
            // colour, the second another, and so on.
            TagUtils.setTextTagColor(mContext, tvTag, i)
            flTagLayout.addView(tvTag)
        }
    }


}
