/*
 * Groups model and view interfaces for the screens of the main module, mostly in pairs per screen.
 * Each model declares data loads that return RxJava Observables, and the matching view declares
 * callbacks that receive the loaded data, filter choices or failure states. Every model extends
 * IBaseModel and every view extends IBaseView. Inputs come as ids, page numbers, string maps of
 * request parameters, or OkHttp RequestBody objects for submissions. Many list screens pair a list
 * setter with a clear call and a load-more failure call, so a list can be reset or a failed next
 * page reported on its own.
 */
package com.rallavik.app.main.contract

import com.rallavik.app.common.base.IBaseModel
import com.rallavik.app.common.base.IBaseView
import com.rallavik.app.common.entity.BannerEntity
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.entity.CollegeEntity
import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.entity.LiveEntity
import com.rallavik.app.common.entity.MajorBean
import com.rallavik.app.common.entity.MajorEntity
import com.rallavik.app.common.entity.NoticeBean
import com.rallavik.app.common.entity.OfficailNoticeEntity
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.entity.search.SearchHistoryBean
import com.rallavik.app.main.entity.CollegScoreLineEntity
import com.rallavik.app.main.entity.CollegeDetail
import com.rallavik.app.main.entity.CollegeDetailBanner
import com.rallavik.app.main.entity.CollegeDetailEntity
import com.rallavik.app.main.entity.CollegeFilterEntity
import com.rallavik.app.main.entity.CollegeHeatBean
import com.rallavik.app.main.entity.CollegeScoreLineFilter
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.EvaluateBean
import com.rallavik.app.main.entity.GaoKaoBean
import com.rallavik.app.main.entity.HollandTestResultBean
import com.rallavik.app.main.entity.MBTITestResultBean
import com.rallavik.app.main.entity.MajorDetail
import com.rallavik.app.main.entity.MajorDetailEntity
import com.rallavik.app.main.entity.MajorFilterEntity
import com.rallavik.app.main.entity.MajorNewsBean
import com.rallavik.app.main.entity.MajorNewsEntity
import com.rallavik.app.main.entity.MajorPaymentBean
import com.rallavik.app.main.entity.NewsBean
import com.rallavik.app.main.entity.ProvinceEntity
import com.rallavik.app.main.entity.ScoreLineEntity
import com.rallavik.app.main.entity.TestTopicEntity
import com.rallavik.app.main.entity.VolunteerPathBean
import com.rallavik.app.main.entity.VolunteerResultBean
import com.rallavik.app.main.entity.v2.AdBean
import com.rallavik.app.main.entity.v2.BatchBean
import com.rallavik.app.main.entity.v2.CollegeScoreLine
import com.rallavik.app.main.entity.v2.EnrollmentBean
import com.rallavik.app.main.entity.v2.MatchCollegeIntentParams
import com.rallavik.app.main.entity.v2.SubjectTypeBean

import io.reactivex.Observable

import okhttp3.RequestBody

interface GaoKaoContract {

    /**
     * Loads for the main screen: banners chosen by a type string, icons, colleges from a parameter
     * map, and score lines by type and province id. The V2 filter load is scoped to one province
     * and returns subject types, while the older one takes no argument and returns provinces.
     */
    interface GaoKaoModel : IBaseModel {
        fun loadBanner(type: String): Observable<BannerEntity>

        fun loadIcon(): Observable<IconEntity>

        fun loadCollege(paramsMap: Map<String, String>): Observable<CollegeEntity>

        fun loadScoreLineData(typeId: String, provinceId: String): Observable<ScoreLineEntity>

        fun loadScoreLineFilters(): Observable<ProvinceEntity>

        fun loadScoreLineFiltersV2(provinceId: String): Observable<CommonListEntity<SubjectTypeBean>>

        fun loadNoticeList(tab: String, page: Int): Observable<OfficailNoticeEntity>

        fun loadNoticeDetail(id: Int): Observable<CommonEntity<NoticeBean>>//加载公告详情
    }

    /**
     * Admission data arrives as batch entries. setAdmissionInfoLoadingState lets the view show or
     * hide a loading state for that section apart from the rest of the page.
     */
    interface GaoKaoView : IBaseView {
        fun setAdmissionData(admissionScoreData: List<BatchBean>)

        fun showSelectProvinceDialog(provinceList: ArrayList<DirBean>)

        fun showSelectSubjectDialog(subjectList: List<SubjectTypeBean>)

        fun setLocationProvince(provinceName: String)

        fun setAdmissionSelectSubjectText(subjectName: String)

        fun setLoadBaseData(gaokaoData: GaoKaoBean)

        /**
         * The college list has its own setter, clear call and load-more failure, separate from the
         * admission section above.
         */
        fun setCollegeData(collegeData: List<CollegeBean>)

        fun setLoadMoreCollegeFail()

        fun clearCollegeList()

        fun setAdmissionInfoLoadingState(isLoading: Boolean)
    }

    /**
     * Returns the same CollegeEntity type as GaoKaoModel.loadCollege, so both screens read a
     * college list from the same response shape.
     */
    interface SearchUniversityModel : IBaseModel {
        fun searchUniversity(paramsMap: Map<String, String>): Observable<CollegeEntity>
    }

    interface SearchUniversityView : IBaseView {
        fun showSelectProvinceDialog(provinceList: ArrayList<DirBean>)

        fun setSelectProvinceText(provinceName: String)

        fun setUniversityList(collegeData: List<CollegeBean>)

        fun setClearCollegeList()

        fun setLoadMoreFail()
    }

    interface IUniversityLibModel : IBaseModel {
        fun loadCollegeFilterData(): Observable<CollegeFilterEntity>
    }

    /**
     * Each of the three filters (province, category, nature) reports its chosen label as text.
     * Filter loading failure and college list failure have separate callbacks.
     */
    interface IUniversityLibView : IBaseView {
        fun setSelectProvinceText(provinceName: String)

        fun setSelectCategoryText(categoryText: String)

        fun setSelectNatureText(natureText: String)

        fun setUniversityLibList(data: List<CollegeBean>)

        fun setLoadMoreFail()

        fun clearData()

        fun setLoadCollegeListFail()

        fun setCollegeFilterFailView()//筛选数据加载失败
    }

    /**
     * The two collect-state setters mirror addCollect and cancelCollect on the matching model.
     */
    interface IUniversityDetailView : IBaseView {
        fun setUniversityDetailData(collegeDetailData: CollegeDetail)

        fun setLoadDetailFail()

        fun setAddCollectState()

        fun setCancelCollectState()
    }

    /**
     * Collect and uncollect take the item type and id as strings and return only an empty entity,
     * so success is the only result.
     */
    interface IUniversityDetailModel : IBaseModel {
        fun loadCollegeDetailVideoData(collegeId: Int): Observable<CollegeDetailBanner>

        fun loadCollegeDetailData(id: Int): Observable<CollegeDetailEntity>

        fun addCollect(itemType: String, itemId: String): Observable<EmptyEntity>

        fun cancelCollect(itemType: String, itemId: String): Observable<EmptyEntity>
    }

    /**
     * History score lines take a parameter map. Province filters are limited to one college id,
     * while the other filters take no argument.
     */
    interface IDetailScoreLineModel : IBaseModel {
        fun loadHistoryCollegeScoreLineData(paramsMap: Map<String, String>): Observable<CollegScoreLineEntity>

        fun loadCollegeScoreLineFilters(): Observable<CollegeScoreLineFilter>

        fun loadCollegeScoreLineFiltersProvince(collegeId: Int): Observable<CommonListEntity<DirBean>>
    }

    /**
     * Each filter (year, province, major, batch) has a dialog setter fed with choices and a text
     * setter for the chosen label.
     */
    interface IDetailScoreLineView : IBaseView {
        fun setScoreLineData(scoreData: List<CollegeScoreLine>)

        fun showYearFilterDialog(data: List<String>)

        fun setYearFilterText(year: String)

        fun showProvinceFilterDialog(data: List<DirBean>)

        fun setFilterProvinceText(provinceName: String)

        fun showMajorFilterDialog(data: List<DirBean>)

        fun setMajorFilterText(major: String)

        fun setSubjectAdmissionScoreData(data: List<EnrollmentBean>)

        fun clearCurrentBatchData()

        fun showBatchFilterDialog(data: List<DirBean>)

        fun setBatchText(batch: String)

        fun showNoLocationInfoTip()//无法获取定位信息提示

        fun setEmptyBatchText()//批次为空时的文字提示
    }

    /**
     * Has no model interface in this contract. Its major filter dialog takes the same DirBean
     * choices as the other filter dialogs.
     */
    interface IMajorScoreLineView : IBaseView {
        fun setMajorScoreLineData(data: List<EnrollmentBean>)

        fun setLoadMajorScoreLineFail()

        fun showMajorFilterDialog(data: List<DirBean>)

        fun clearMajorScoreLineData()

    }

    /**
     * News is paged by college id and page number. Majors come from a parameter map and return the
     * same MajorEntity type as IMajorLibModel.loadMajorDetailList.
     */
    interface IUniversityDetailInfoModel : IBaseModel {
        fun loadCollegeNewsList(collegeId: Int, page: Int): Observable<CommonListEntity<NewsBean>>

        fun loadCollegeMajorList(paramsMap: Map<String, String>): Observable<MajorEntity>
    }

    interface IUniversityDetailInfoView : IBaseView {
        fun setCollegeNewsList(newsList: List<NewsBean>)

        fun setCollegeNewsListLoadFail()

        fun setCollegeMajorList(majorList: List<MajorBean>)

        fun setCollegeMajorListLoadFail()
    }

    /**
     * Submits a raw request body and gets back an empty entity; the matching view only has a
     * success callback.
     */
    interface IApplyModel : IBaseModel {
        fun commitInfo(requestBody: RequestBody): Observable<EmptyEntity>
    }

    interface IApplyView : IBaseView {
        fun applyCommitSuccess()
    }

    /**
     * Filters are loaded by an integer attribute. Majors come from a parameter map and return
     * MajorEntity.
     */
    interface IMajorLibModel : IBaseModel {
        fun loadMajorFilter(attr: Int): Observable<MajorFilterEntity>

        fun loadMajorDetailList(paramsMap: Map<String, String>): Observable<MajorEntity>
    }

    interface IMajorLibView : IBaseView {
        fun setMajorLibFilterList(filterList: List<MajorFilterEntity.MajorFilterBean>)

        /**
         * The position ties a child major list to one filter entry, so the view knows which group
         * to fill or expand.
         */
        fun setMajorChildList(majorChildList: List<MajorBean>, position: Int)

        fun setShowChildMajorList(position: Int)
    }

    /**
     * Detail is loaded by major id, and news more-lists take a parameter map.
     */
    interface IMajorDetailModel : IBaseModel {
        fun loadMajorNewsList(paramsMap: Map<String, String>): Observable<MajorNewsEntity>

        fun loadMajorDetailData(majorId: Int): Observable<MajorDetailEntity>
    }

    interface IMajorDetailView : IBaseView {
        fun setMajorDetailData(detailData: MajorDetail)

        fun setMajorNewsMoreList(newsList: List<MajorNewsBean>)

        fun setAddCollectState()

        fun setCancelCollectState()

        fun setMajorNewsMoreFail()
    }

    /**
     * College news, major news and notices each have their own detail call, and each returns a
     * different bean type. Praise and cancel take parameter maps and return an empty entity.
     */
    interface INewsOrNoticeDetailModel : IBaseModel {
        fun loadCollegeNewsDetailData(newsId: Int): Observable<CommonEntity<NewsBean>>

        fun loadMajorNewsDetailData(newsId: Int): Observable<CommonEntity<MajorNewsBean>>

        fun loadNoticeDetailData(noticeId: Int): Observable<CommonEntity<NoticeBean>>//公告跟资讯详情对象不一样，所以单独加个

        fun clickPraise(paramsMap: Map<String, String>): Observable<EmptyEntity>

        fun clickCancelPraise(paramsMap: Map<String, String>): Observable<EmptyEntity>
    }

    interface INewsOrNoticeDetailView : IBaseView {
        fun setNoticeNewsDetailData(noticeData: NoticeBean)

        fun setPraiseState(isPraise: Boolean)   //是否已点赞

        /**
         * The count is passed as a String, so any formatting is done before this call.
         */
        fun setPraiseCount(count: String)

        fun setCollegeNewsDetailData(newsBean: NewsBean)

        fun setMajorNewsDetailData(newsData: MajorNewsBean)
    }

    /**
     * Volunteer paths load with no input. The mock result is built from a parameter map and comes
     * back as a list of results.
     */
    interface IWriteVolunteerModel : IBaseModel {
        fun loadVolunteerPathList(): Observable<CommonListEntity<VolunteerPathBean>>

        fun commitMockVolunteerData(paramsMap: Map<String, String>): Observable<CommonListEntity<VolunteerResultBean>>
    }

    interface IWriteVolunteerView : IBaseView {
        fun setVolunteerEnterList(data: List<VolunteerPathBean>)

        fun shouSelectProvinceDialog(provinceList: ArrayList<DirBean>)

        fun showSelectSubjectDialog(subjectList: ArrayList<DirBean>)

        /**
         * Returns whether the current form input is acceptable, so the caller can decide whether
         * to submit.
         */
        fun checkInput(): Boolean

        fun setMockVolunteerResult(result: List<VolunteerResultBean>)
    }

    /**
     * College rank and major payment lists each take a parameter map and return common list
     * entities.
     */
    interface IRankListModel : IBaseModel {
        fun loadCollegeRankList(paramsMap: Map<String, String>): Observable<CommonListEntity<CollegeHeatBean>>

        fun loadMajorPaymentList(paramsMap: Map<String, String>): Observable<CommonListEntity<MajorPaymentBean>>
    }

    interface IRankListView : IBaseView {
        fun setCollegeHeatList(heatList: List<CollegeHeatBean>)

        fun setCollegeHeatListFail()

        fun setMajorPaymentList(majorPaymentList: List<MajorPaymentBean>)

        fun setMajorPaymentListFail()

        fun clearCollegeHeatList()

        fun clearMajorPaymentList()

        /**
         * Year and province choices open as popups, and their chosen labels come back through the
         * two text setters below.
         */
        fun showSelectYearPopup(yearList: ArrayList<DirBean>)

        fun showSelectProvincePopup(provinceList: ArrayList<DirBean>)

        fun setSelectYearText(yearText: String)

        fun setSelectProvinceText(provinceText: String)

        /**
         * Ends a pull-to-refresh on the rank screen.
         */
        fun setFinishRefresh()
    }

    /**
     * Specialist consultation list loaded from a parameter map.
     */
    interface ISpecialistConsultModel : IBaseModel {
        fun loadSpecialistConsultList(paramsMap: Map<String, String>): Observable<CommonListEntity<SpecialistBean>>
    }

    interface ISpecialistConsultView : IBaseView {
        fun setSpecialistList(specialistList: List<SpecialistBean>)

        fun setLoadMoreFail()

        fun clearSpecialistList()

        fun setFinishRefresh()
    }

    /**
     * Detail is loaded by id, while evaluations are paged through a parameter map.
     */
    interface ISpecialistDetailModel : IBaseModel {
        fun loadSpecialistDetailData(id: Int): Observable<CommonEntity<SpecialistBean>>

        fun loadSpecialistEvaluateList(paramsMap: Map<String, String>): Observable<CommonListEntity<EvaluateBean>>
    }

    interface ISpecialistDetailView : IBaseView {
        fun setSpecialistDetailData(specialistDetailData: SpecialistBean)

        fun setSpecialistEvaluateData(evaluateList: List<EvaluateBean>)

        fun setLoadMoreEvaluateFail()
    }

    /**
     * Topics are loaded by category. The two submit calls each send a request body and return
     * different result beans, one for MBTI and one for Holland.
     */
    interface INatureTestModel : IBaseModel {
        fun loadTestTopicData(category: String): Observable<TestTopicEntity>

        fun submitMBTITestTopic(requestBody: RequestBody): Observable<CommonEntity<MBTITestResultBean>>

        fun submitHollandTestTopic(requestBody: RequestBody): Observable<CommonEntity<HollandTestResultBean>>

    }

    interface INatureTestView : IBaseView {
        /**
         * Takes the same ArrayList of DataBean that TestPagerAdapter pages through.
         */
        fun setTestTopicData(testData: ArrayList<TestTopicEntity.DataBean>)

        fun setHollandTestResult(data: HollandTestResultBean)

        fun setMbtiTestResult(data: MBTITestResultBean)
    }

    /**
     * Live entries are loaded by an integer status and a page number.
     */
    interface ILiveModel : IBaseModel {
        fun loadLiveData(status: Int, page: Int): Observable<LiveEntity>
    }

    interface ILiveView : IBaseView {
        fun setLiveListData(liveList: List<LiveEntity.DataBean>)

        /**
         * isCollect tells the dialog which state to offer. The success and cancel callbacks report
         * the result of collecting.
         */
        fun showCollectOrShareDialog(isCollect: Boolean)

        fun setLoadMoreFail()

        fun showCollectSuccess()//收藏成功

        fun showCollectCancel()//取消收藏

        fun setFinishRefresh()

        fun clearLiveList()
    }


    /**
     * Declares nothing beyond IBaseModel.
     */
    interface ILiveDetailModel : IBaseModel {

    }

    interface ILiveDetailView : IBaseView {
        /**
         * Takes no data, so the view must get its detail from elsewhere.
         */
        fun setLiveDetailData()

    }


    /**
     * Declares nothing beyond IBaseModel.
     */
    interface INoticeListModel : IBaseModel {

    }

    interface INoticeListView : IBaseView {
        fun setNoticeList(noticeList: List<NoticeBean>)

        fun setLoadMoreFail()

        fun clearList()

        fun setFinishRefresh()
    }


    /**
     * Declares nothing beyond IBaseModel.
     */
    interface ISearchModel : IBaseModel {

    }

    /**
     * Five result lists (colleges, specialists, heat colleges, majors, heat majors) each have a
     * setter, a clear call and a load-more failure callback. Search history can be shown or
     * hidden. Province choices come as DirBean, but year choices come as plain strings.
     */
    interface ISearchView : IBaseView {
        fun setSearchCollegeList(collegeList: List<CollegeBean>)

        fun setSearchSpecialistList(specialistList: List<SpecialistBean>)

        fun setSearchHeatCollegeList(heatCollegeList: List<CollegeHeatBean>)

        fun setSearchMajorList(majorList: List<MajorBean>)

        fun setSearchHeatMajorList(heatMajorList: List<MajorPaymentBean>)

        fun showSearchHistroy(searchHistoryList: List<SearchHistoryBean>)

        fun hideSearchHistroy()

        fun clearMajorList()

        fun clearHeatCollegeList()

        fun clearHeatMajorList()

        fun setCollegeListLoadMoreFail()

        fun setMajorListLoadMoreFail()

        fun setHeatCollegeListLoadMoreFail()

        fun setHeatMajorListLoadMoreFail()

        fun clearSpecialistList()

        fun setSpecialistListLoadMoreFail()

        fun clearCollegeList()

        fun showSelectProvinceDialog(provinceList: ArrayList<DirBean>)

        fun showSelectYearDialog(yearList: ArrayList<String>)
    }

    /**
     * Province, match type and attribute filters each open their own popup, but all of them share
     * one failure callback.
     */
    interface ICollegeMatchView : IBaseView {

        fun showProvinceFilterPopup(data: List<DirBean>)
        fun showMatchTypeFilterPopup(data: List<DirBean>)
        fun showAttrFilterPopup(data: List<DirBean>)
        fun setSmartMatchCollegeListData(data: List<CollegeBean>)
        fun getFilterDataFail()
    }

    /**
     * Subject and province data have separate failure callbacks. Once selection is complete, the
     * view moves on to the match page with a MatchCollegeIntentParams object.
     */
    interface ISmartSelectCollegeView : IBaseView {
        fun showSelectSubjectDialog(subjectList: List<DirBean>)
        fun showSelectProvinceDialog(provinceList: List<DirBean>)
        fun intentMatchCollegePage(params: MatchCollegeIntentParams)
        fun setAdData(adData: AdBean)
        fun getSubjectDataFail()
        fun getProvinceDataFail()
    }
}
