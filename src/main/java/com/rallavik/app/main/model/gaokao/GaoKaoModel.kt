/*
 * Backs the main GaoKao page. Banner, icon and official notice calls go to the common API, while
 * score line filters, score lines and college lists go to the GaoKao API. Every method returns the
 * API's Observable unchanged and keeps no state, so the loaders can run in any order.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.api.CommonApiHelper
import com.rallavik.app.common.entity.BannerEntity
import com.rallavik.app.common.entity.CollegeEntity
import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.entity.NoticeBean
import com.rallavik.app.common.entity.OfficailNoticeEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.ProvinceEntity
import com.rallavik.app.main.entity.ScoreLineEntity
import com.rallavik.app.main.entity.v2.SubjectTypeBean
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class GaoKaoModel : GaoKaoContract.GaoKaoModel {
    override fun loadBanner(type: String): Observable<BannerEntity> {
        return CommonApiHelper.getCommonApi().getBanner(type)
    }

    override fun loadIcon(): Observable<IconEntity> {
        return CommonApiHelper.getCommonApi().getIcon()
    }

    /**
     * Paging is left to the caller, and tab and page are forwarded to getOfficials in that order.
     */
    override fun loadNoticeList(tab: String,page:Int): Observable<OfficailNoticeEntity> {
        return CommonApiHelper.getCommonApi().getOfficials(tab,page)
    }

    override fun loadNoticeDetail(id: Int): Observable<CommonEntity<NoticeBean>> {
        return CommonApiHelper.getCommonApi().getOfficaialsDetail(id)
    }

    /**
     * 获取分数线筛选城市
     */
    override fun loadScoreLineFilters(): Observable<ProvinceEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getScoreLineFilters()
    }

    /**
     * 获取分数线筛选物理类型
     */
    override fun loadScoreLineFiltersV2(provinceId: String): Observable<CommonListEntity<SubjectTypeBean>> {
        // Takes the province id as a string, the same form loadScoreLineData takes as its second
        // argument.
        return GaoKaoApiHelper.getGaoKaoApi().getScoreLineFiltersV2(provinceId)
    }

    /**
     * Argument order matters here: typeId goes first and provinceId second, matching the order of
     * getScoreLine's parameters.
     */
    override fun loadScoreLineData(typeId: String, provinceId: String): Observable<ScoreLineEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getScoreLine(typeId, provinceId)
    }

    /**
     * Uses the same college list call as SearchUniversityModel.searchUniversity, so both return a
     * CollegeEntity for the same parameter map.
     */
    override fun loadCollege(paramsMap: Map<String, String>): Observable<CollegeEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeList(paramsMap)
    }

}
