/*
 * Presenter for the gaokao tab that loads banner, icon and notice data, the score-line subject
 * types and score lines, and a paged list of recommended colleges for the current province.
 * Province and subject choices are kept in provinceList and subjectList, and the selection methods
 * index into those lists by position, so the lists must be filled first. Changing the province
 * reloads score lines and colleges, and changing the subject reloads only score lines. When no
 * province list is cached, it is fetched first, then the current province is picked from the
 * device location or set to the default, and the base data is refreshed.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.entity.BannerEntity
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.entity.OfficailNoticeEntity
import com.rallavik.app.common.network.ErrorStatus
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.GaoKaoBean
import com.rallavik.app.main.entity.v2.SubjectTypeBean
import com.rallavik.app.main.model.gaokao.GaoKaoModel
import com.rallavik.app.main.network.GaoKaoApiHelper
import com.rallavik.app.main.presenter.abs.CommonPresenter
import com.rallavik.app.main.view.activity.MainActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GaoKaoPresenter: CommonPresenter<GaoKaoContract.GaoKaoView>() {
    private val TAG = "GaoKaoPresenter"
    private val mModel: GaoKaoModel by lazy { GaoKaoModel() }
    /**
     * Next college page to request: a refresh requests 1 and a success bumps it to 2, so the
     * following load-more asks for page 2.
     */
    private var page = 1
    /**
     * Default province id, replaced by a user selection or a location match.
     */
    private var currentProvinceId = "420000"
    private var currentProvinceName = "湖北省"
    private var gaokaoBannerType = "first_tab"
    private val provinceList = arrayListOf<DirBean>()
    private val subjectList = arrayListOf<SubjectTypeBean>()
    fun refreshGaoKaoBaseData(){
        checkViewAttached()
        // banner icon 通知
        val gaokaoBean = GaoKaoBean()
        // The three sources are merged and each item is sorted into gaokaoBean by its type; the
        // view receives the bean only when all three complete, and an error from any source skips
        // setLoadBaseData.
        val disposable = Observable.mergeArray(
            mModel.loadBanner(gaokaoBannerType),
            mModel.loadIcon(),
            mModel.loadNoticeList("gaokao",1)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it is BannerEntity){
                    gaokaoBean.banner = it
                }else if (it is IconEntity) {
                    gaokaoBean.icon =it
                }else if (it is OfficailNoticeEntity){
                    gaokaoBean.notification = it
                }
            },{
                mView?.hideLoadingView()
                errorHandler(it)
            },{
                mView?.hideLoadingView()
                mView?.setLoadBaseData(gaokaoBean)
            })
        // The score-line and college requests below start at once and do not wait for the merged
        // stream.
        addSubscription(disposable)
        // 分数线
        requestAdmissionSubject()
        // 院校
        requestCollegeList(true)
    }


    /**
     * Fetches the subject types for currentProvinceId and selects the first one, which chains a
     * score-line request; an empty result shows placeholder text and an empty score list.
     */
    private fun requestAdmissionSubject(){
        val disposable = mModel.loadScoreLineFiltersV2(currentProvinceId)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({
                val data: List<SubjectTypeBean> = it.data
                // Replaced wholesale so the positions passed to setSelectSubject match the latest
                // list shown in the dialog.
                if (subjectList.isNotEmpty()) subjectList.clear()
                subjectList.addAll(data)
                if (data.isNotEmpty()){
                    val ids = data[0].ids
                    mView?.setAdmissionSelectSubjectText(data[0].name?:"")
                    requestAdmissionScoreLine(ids)
                }else {
                    mView?.setAdmissionSelectSubjectText("暂无数据")
                    mView?.setAdmissionData(arrayListOf())
                }
            }, { errorHandler(it) })
        addSubscription(disposable)
    }

    private fun requestAdmissionScoreLine(subjectTypeId: String){
        // The loading state is cleared in doFinally, so it turns off on both success and error.
        mView?.setAdmissionInfoLoadingState(true)
        val disposable = GaoKaoApiHelper.getGaoKaoApi()
            .getScoreLineV2(subjectTypeId)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.setAdmissionInfoLoadingState(false)
            }
            .subscribe({
                mView?.setAdmissionData(it.data)
            },{
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    fun requestCollegeList(isRefresh: Boolean){
        checkViewAttached()
        if (isRefresh) page = 1
        val map = hashMapOf<String,String>()
        map["province"] = currentProvinceId
        map["is_recommend"] = "1"
        map["page"] = page.toString()
        val disposable = mModel.loadCollege(map)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({
                // The page advances only on success, so a failed load-more retries the same page.
                page++
                if (isRefresh) mView?.clearCollegeList()
                mView?.setCollegeData(it.data)
            },{
                errorHandler(it)
                mView?.setLoadMoreCollegeFail()
            })
        addSubscription(disposable)
    }

    /**
     * With isPopup true, a cached list shows no dialog; a missing list is fetched either way, and
     * that fetch ends in a base-data refresh rather than in the dialog.
     */
    fun getPopupProvinceData(isPopup: Boolean = false) {
        if (provinceList.isNotEmpty()){
            if (!isPopup){
                mView?.showSelectProvinceDialog(provinceList)
            }
        }else{
            mView?.showLoadingDialog()
            requestProvincesInfoV2()
        }
    }

    /**
     * 设置弹出科目列表数据
     */
    fun getPopupSubjectDialogData(){
        if (subjectList.isNotEmpty()) mView?.showSelectSubjectDialog(subjectList)
    }
    /**
     * Stores the chosen province in this presenter and in MainActivity, then reloads score lines
     * and colleges; the banner data is not reloaded.
     */
    fun setSelectProvince(position: Int){
        if (provinceList.isNotEmpty()){
            currentProvinceId = provinceList[position].id
            currentProvinceName = provinceList[position].text
            MainActivity.setSelectProvinceId(currentProvinceId)
            MainActivity.setSelectProvince(currentProvinceName)
            // 获取分数线
            requestAdmissionSubject()
            // 获取院校
            requestCollegeList(true)
        }
    }

    fun setSelectSubject(position: Int){
        if (subjectList.isNotEmpty()){
            mView?.setAdmissionSelectSubjectText(subjectList[position].name?:"")
            requestAdmissionScoreLine(subjectList[position].ids)
        }
    }

    /**
     * 请求省份信息，完成后刷新高考基础数据
     */
    fun requestProvincesInfoV2(){
        // Success picks the province from the list, failure falls back to the default id, and the
        // third callback refreshes all base data.
        requestAreaInfoV2({
            getCurrentProvince(it)
        },{
            mView?.setRequestError(ErrorStatus.GET_PROVINCE_ERROR,"获取区域信息失败")
            currentProvinceId = "420000"
            setDefaultGlobalProvinceInfo()
        },{
            refreshGaoKaoBaseData()
        })
    }

    fun getCurrentProvince(provinceData: List<DirBean>) {
        if (provinceList.isNotEmpty()) provinceList.clear()
        provinceList.addAll(provinceData)
        if (MainActivity.getLocationInfo() != null){
            // The loop does not stop at the first hit, so the last entry whose text equals or is
            // contained in the located province wins; with no match the current id stays
            // unchanged.
            provinceList.forEach {
                if (it.text == MainActivity.getLocationInfo()?.province
                    || MainActivity.getLocationInfo()?.province?.contains(it.text) == true ) {
                    currentProvinceId = it.id
                    currentProvinceName = it.text
                    mView?.setLocationProvince(it.text)
                    MainActivity.setSelectProvince(it.text)
                    MainActivity.setSelectProvinceId(it.id)
                }
            }
        }else{
            currentProvinceId = "420000"
            mView?.setLocationProvince("湖北省")
            setDefaultGlobalProvinceInfo()
        }
    }

    /**
     * 设置全局默认省份
     */
    fun setDefaultGlobalProvinceInfo(){
        MainActivity.setSelectProvince("湖北省")
        MainActivity.setSelectProvinceId("420000")
    }
}
