/*
 * Drives a college-matching screen: province and subject options are fetched once, cached in lists
 * and shown in selection dialogs, and each pick is stored as an id. Subjects are requested for the
 * current province id, so a province must be picked before getSubjectInfo fetches anything.
 * Picking a province empties the subject cache, so the next subject request uses the new province.
 * getIntentMatchCollegeParams hands the stored ids, with the caller's match type and input, to the
 * view, while requestAdData runs on its own.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.v2.MatchCollegeIntentParams
import com.rallavik.app.main.network.GaoKaoApiHelper
import com.rallavik.app.main.presenter.abs.CommonPresenter

class SmartSelectCollegePresenter:CommonPresenter<GaoKaoContract.ISmartSelectCollegeView>() {

    /**
     * An empty list means the provinces have not been fetched yet; getProvinceInfo tests exactly
     * this to choose between a network request and the cached list.
     */
    private val provinceList by lazy { arrayListOf<DirBean>() }
    private val subjectList by lazy { arrayListOf<DirBean>() }

    /**
     * Stays empty until setSelectProvincePosition runs. While empty, subject requests are skipped
     * and the match params carry the empty string.
     */
    private var currentProvinceId = ""
    private var currentSubjectId = ""

    /**
     * 获取省份数据
     */
    fun getProvinceInfo() {
        if (provinceList.isEmpty()){
            requestProvinceInfo()
        }else{
            mView?.showSelectProvinceDialog(provinceList)
        }
    }

    /**
     * 设置选择的省份的position
     * @param position Int
     */
    fun setSelectProvincePosition(position: Int) {
        if (provinceList.isEmpty())return
        // position is read as an index into the list passed to showSelectProvinceDialog, so it
        // must lie within that list.
        currentProvinceId = provinceList[position].id
        if (subjectList.isNotEmpty())
            // Emptying the cache makes the next getSubjectInfo fetch subjects for the newly picked
            // province instead of showing the old province's subjects.
            subjectList.clear()
    }

    /**
     * 获取省份数据V2版本
     */
    private fun requestProvinceInfo(){
        mView?.showLoadingDialog()
        requestAreaInfoV2({
             // Clearing first keeps a refetch from appending a second copy of the provinces.
             if (provinceList.isNotEmpty())provinceList.clear()
            provinceList.addAll(it)
            mView?.showSelectProvinceDialog(provinceList)
        },{
            mView?.getProvinceDataFail()
        },{
            mView?.hideLoadingDialog()
        })
    }



    fun getSubjectInfo() {
        if (subjectList.isEmpty()){
            requestSubjectInfo()
        }else {
            mView?.showSelectSubjectDialog(subjectList)
        }
    }

    /**
     * 设置选择的科目id
     * @param position Int
     */
    fun setSelelctSubjectPosition(position: Int) {
        if (subjectList.isEmpty())return
        currentSubjectId = subjectList[position].id
    }

    /**
     * 请求科目数据v2版本
     */
    private fun requestSubjectInfo() {
        // With no province picked, this returns before the loading dialog is shown, so the view
        // gets neither a dialog nor a failure call.
        if (currentProvinceId.isEmpty())return
        mView?.showLoadingDialog()
        requestSubjectV2(currentProvinceId,{
            if (subjectList.isNotEmpty())subjectList.clear()
            subjectList.addAll(it)
            mView?.showSelectSubjectDialog(subjectList)
        },{
            mView?.getSubjectDataFail()
        },{
            mView?.hideLoadingDialog()
        })
    }

    /**
     * 获取广告数据
     */
    fun requestAdData(){
        val disposable = GaoKaoApiHelper.getGaoKaoApi().getAdV2()
            .compose(RxUtils.resultHandler())
            .subscribe ({
                mView?.setAdData(it.data)
            },{
                // 广告加载失败时忽略
            })
        // Registered like the other requests; ad load errors are swallowed by the empty error
        // callback.
        addSubscription(disposable)
    }

    /**
     * 智能匹配点击参数
     * @param matchType String
     * @param input String
     */
    fun getIntentMatchCollegeParams(matchType:String,input:String){
       val params = MatchCollegeIntentParams().apply {
            this.matchType = matchType
            provinceId = currentProvinceId
            subjectId = currentSubjectId
            this.input = input
        }
        mView?.intentMatchCollegePage(params)
    }

}
