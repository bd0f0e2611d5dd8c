/*
 * Binds organization rows with a name, an address line and a center-cropped image. getData_2
 * exposes the list passed to the constructor.
 */
package com.rallavik.app.train.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.OrganizationBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.train.R

class TrainOrganizationAdapter(private val data: ArrayList<OrganizationBean>) :
    BaseQuickAdapter<OrganizationBean, BaseViewHolder>(R.layout.item_train_organization,data) {
    override fun convert(helper: BaseViewHolder, item: OrganizationBean) {
        helper.setText(R.id.tv_organization_name, item.name)
            .setText(
                R.id.tv_organization_address, "地址：" + item.province + item.city + item.address
            )
        GlideUtil.loadImageCenterCrop(
            mContext,
            item.img, helper.getView(R.id.iv_organization_img)
        )
    }

    /**
     * This is the same list the adapter displays, so edits need a notify call before they show.
     */
    fun getData_2(): ArrayList<OrganizationBean> {
        return data
    }
}
