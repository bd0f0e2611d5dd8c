/*
 * Declares paired model and view interfaces for the training screens: the training home with
 * banners, notices and organizations, the course list, organization and course detail pages,
 * course evaluation, and the order page. Each model method except getUserScore returns an RxJava
 * Observable, so no request runs until something subscribes. View methods take plain data rather
 * than response entities, so the caller must unwrap a wrapper such as CommonEntity<CourseBean>
 * before passing the CourseBean on. Alongside the data setters, views get callbacks for finishing
 * a refresh, failing a load-more and clearing shown data.
 */
package com.rallavik.app.train.contract

import com.rallavik.app.common.base.IBaseModel
import com.rallavik.app.common.base.IBaseView
import com.rallavik.app.common.entity.BannerEntity
import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.ConfigBean
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.CourseDetailListBean
import com.rallavik.app.common.entity.CourseEvaluateBean
import com.rallavik.app.common.entity.CourseListEntity
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.entity.OfficailNoticeEntity
import com.rallavik.app.common.entity.OrganizationBean
import com.rallavik.app.common.entity.OrganizationDetailEntity
import com.rallavik.app.common.entity.OrganizationListEntity
import com.rallavik.app.common.entity.PayData
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.entity.TrainBean
import com.rallavik.app.common.entity.UserInfoEntity

import io.reactivex.Observable

interface TrainContract {
    interface ITrainModel : IBaseModel {
        /**
         * Banners and notices are both keyed by a category code string, and notices also take a
         * page index for paging.
         */
        fun loadTrainBanner(categoryCode: String): Observable<BannerEntity>
        fun loadTrainNotifaList(categoryCode: String, pageIndex: Int): Observable<OfficailNoticeEntity>
        fun loadIcon(): Observable<IconEntity>
        /**
         * Query parameters go in as a map of strings, so every numeric or paging value must be
         * converted to a string first.
         */
        fun loadOrganization(paramsMap: HashMap<String, String>): Observable<OrganizationListEntity>
    }

    interface ITrainView : IBaseView {
        fun setTrainData(trainData: TrainBean)
        fun setOrganizationList(origanizationList: List<OrganizationBean>)
        /**
         * Reports that only the next page failed, separately from delivering a list through
         * setOrganizationList.
         */
        fun setOrganizationListLoadMoreFail()
        fun setFinishRefresh()
        fun clearTrainData()
    }

    //培训课程列表
    interface ICourseListModel : IBaseModel {
        fun loadCourseList(map: HashMap<String, String>): Observable<CommonListEntity<CourseBean>>
    }

    interface ICourseListView : IBaseView {
        fun setCourseList(courseList: List<CourseBean>)
        fun setCourseListLoadMoreFail()
        fun setFinishRefresh()
        //下面是筛选条件的设置
        fun setSelectCoupon(isSelect: Boolean)
        fun setSelectFiltrate(isSelect: Boolean)
        fun setSelectSoldCount(isSelect: Boolean)
        fun clearCourseList()
    }

    //机构主页详情
    interface IOrganizationDetailModel : IBaseModel {
        fun loadOrganizationDetail(merchantId: Int): Observable<OrganizationDetailEntity>
        fun loadOrganizationCourseList(merchantId: Int): Observable<CourseListEntity<CourseDetailListBean>>
        /**
         * Unlike the other detail calls, which take an Int merchant id, the coupon claim takes one
         * string parameter.
         */
        fun loadGetCoupon(params: String): Observable<EmptyEntity>
    }

    interface IOrganizationDetailView : IBaseView {
        fun setOrganizationDetailData(detailData: OrganizationBean)
        fun setCourseList(courseList: List<CourseDetailListBean>)
        /**
         * The position is the index of the claimed coupon in the list the view already shows.
         */
        fun setGetCouponSuccess(couponPosition: Int)
    }

    //课程主页详情
    interface ICourseDetailModel : IBaseModel {
        fun loadCourseDetail(id: Int): Observable<CommonEntity<CourseBean>>
        fun addCollect(type: String, id: String): Observable<EmptyEntity>
        fun cancelCollect(type: String, id: String): Observable<EmptyEntity>
    }

    interface ICourseDetailView : IBaseView {
        fun setCourseDetailData(courseDetailData: CourseBean)
        fun setCollectState(isCollectState: Boolean)
        /**
         * Takes a mutable ArrayList, not a read-only List like the other setters.
         */
        fun showSelectCouponDialog(couponDiscountList: ArrayList<CouponsBean>)
        fun setGetCouponSuccess(position: Int)
    }

    /**
     * Course evaluation has a view interface only; no model interface for it is declared in this
     * contract.
     */
    interface ICourseEvaluateView : IBaseView {
        fun setCourseIntroData(courseDetail: CourseBean)
        fun setCourseCatalogData(courseCatalog: CourseBean)
        fun setCourseEvaluateData(courseEvaluate: List<CourseEvaluateBean>)
        fun setCourseEvaluateLoadMoreFail()
    }
    interface IOrderPageModel : IBaseModel{
        fun loadSpecialistConsultOrder(paramsMap: MutableMap<String,String>): Observable<CommonEntity<PayData>>
        fun loadCourseOrder(paramsMap: MutableMap<String, String>): Observable<CommonEntity<PayData>>
        fun loadDiscountRate(key: String): Observable<CommonEntity<ConfigBean>>
        /**
         * Returns the score synchronously as an Int, unlike the other model calls, which return
         * Observables.
         */
        fun getUserScore(): Int
        /**
         * Coupons come back as a paged CommonListEntity, and the view receives them through the
         * platform or merchant coupon dialog setters.
         */
        fun loadCouponList(paramsMap: MutableMap<String, String>): Observable<CommonListEntity<CouponsBean>>
        fun loadUserInfo(): Observable<UserInfoEntity>
    }

    interface IOrderPageView : IBaseView{
        fun setSpecialistConsultOrderInfo(data: SpecialistBean)
        fun setCourseOrderInfo(data: CourseBean)

        fun setWechatPayType()
        fun setAliPayType()

        /**
         * Success has a separate callback for each payment type, but failure has a
         * message-carrying callback only for the Ali payment.
         */
        fun setWechatPaySuccess()
        fun setAliPaySuccess()
        fun setAliPayFail(msg: String)

        fun setUseDiscountSuccess()
        fun setScoreDiscountMoney(scoreDiscount: String)
        fun setRealPayMoneyText(realPayMoney: String)
        fun setSelectScoreDiscount(isSelect: Boolean)
        /**
         * Gives the view a separate signal for when there is no score to spend.
         */
        fun setScoreEmptyTip()

        /**
         * The flag and the display string travel together, so the caller supplies the discount
         * text even when deselecting.
         */
        fun setSelectPlatformCouponDiscount(isSelect: Boolean, couponDiscountString: String)
        fun setShowPlatformCouponListDialog(couponList: List<CouponsBean>)
        fun setSelectMerchantCouponDiscount(isSelect: Boolean, couponDiscountString: String)
        fun setShowMerchantCouponListDialog(couponList: List<CouponsBean>)
        fun setCouponLoadMoreFail()
    }
}
