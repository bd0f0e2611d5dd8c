/*
 * Serves detail data for major news, college news and official notices, plus praise and
 * cancel-praise actions. Notice details come from the common API and everything else comes from
 * the GaoKao API. Each call is forwarded unchanged.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.api.CommonApiHelper
import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.NoticeBean
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.MajorNewsBean
import com.rallavik.app.main.entity.NewsBean
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class NewsOrNoticeDetailModel : GaoKaoContract.INewsOrNoticeDetailModel {
    override fun loadMajorNewsDetailData(newsId: Int): Observable<CommonEntity<MajorNewsBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getMajorNewsDetail(newsId)
    }

    /**
     * Praise and cancel praise both return EmptyEntity, so the caller learns whether they
     * succeeded from the Observable's outcome rather than from any returned data.
     */
    override fun clickPraise(paramsMap: Map<String, String>): Observable<EmptyEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().clickPraise(paramsMap)
    }

    override fun clickCancelPraise(paramsMap: Map<String, String>): Observable<EmptyEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().clickCancelPraise(paramsMap)
    }

    /**
     * Makes the same common API call as GaoKaoModel.loadNoticeDetail.
     */
    override fun loadNoticeDetailData(noticeId: Int): Observable<CommonEntity<NoticeBean>> {
        return CommonApiHelper.getCommonApi().getOfficaialsDetail(noticeId)
    }

    override fun loadCollegeNewsDetailData(newsId: Int): Observable<CommonEntity<NewsBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeNewsDetail(newsId)
    }
}
