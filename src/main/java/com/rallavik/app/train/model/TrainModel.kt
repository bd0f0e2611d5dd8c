/*
 * Feeds the training home page. The banner and notice list come from the common API and are keyed
 * by a tab string. Course category icons and the organization list come from the training API.
 */
package com.rallavik.app.train.model

import com.rallavik.app.common.api.CommonApiHelper
import com.rallavik.app.common.entity.BannerEntity
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.entity.OfficailNoticeEntity
import com.rallavik.app.common.entity.OrganizationListEntity
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.network.TrainApiHelper

import io.reactivex.Observable

/*
 * 文件：TrainModel.kt 描述：培训主页
 */
class TrainModel : TrainContract.ITrainModel{

    override fun loadTrainBanner(tab:String): Observable<BannerEntity> {
        return CommonApiHelper.getCommonApi().getBanner(tab)
    }

    override fun loadTrainNotifaList(tab: String, page: Int): Observable<OfficailNoticeEntity> {
        return CommonApiHelper.getCommonApi().getOfficials(tab, page)
    }

    override fun loadIcon(): Observable<IconEntity> {
        return TrainApiHelper.getTrainApi().getCourseIcon()
    }

    /**
     * Every params entry becomes a query parameter on the organization list request, so the caller
     * chooses the paging and filter keys.
     */
    override fun loadOrganization(params: HashMap<String, String>): Observable<OrganizationListEntity> {
        return TrainApiHelper.getTrainApi().getOrganizationList(params)
    }
}
