/*
 * Drives a college's historical score-line view and its per-major admission list. It keeps the
 * filter lists and the current province, year, batch and major choices that every request reads.
 * Score lines load as a chain: the province list is fetched and one chosen, a year is picked from
 * the last five, that province and year fetch the batch filters, and the first batch triggers the
 * score-line request. Changing province or year re-enters the chain at the batch step, while
 * changing batch reloads only the score lines. Majors run separately: types are fetched, an
 * all-majors entry is prepended, then the first page of admissions for the chosen type loads.
 */
package com.rallavik.app.main.presenter

import android.text.TextUtils
import com.rallavik.app.common.network.ErrorStatus
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.model.gaokao.DetailScoreLineModel
import com.rallavik.app.main.network.GaoKaoApiHelper
import com.rallavik.app.main.presenter.abs.CommonPresenter
import com.rallavik.app.main.view.activity.MainActivity
import java.util.Calendar

/**
 * 『院校详情』-『历史分数线』 Presenter
 */
class DetailScoreLinePresenter : CommonPresenter<GaoKaoContract.IDetailScoreLineView>() {

    private val TAG = "历史分数"

    private val mModel: DetailScoreLineModel by lazy {
        DetailScoreLineModel()
    }

    /**
     * Each load replaces the contents of these lists, and the positions passed to the
     * set…FilterPosition methods are indexes into them, so they must match what the dialogs
     * showed.
     */
    private val provinceList: MutableList<DirBean> = mutableListOf() //备选省份列表
    private val yearList: MutableList<String> by lazy { mutableListOf<String>() } //备选年份列表
    private val batchList: MutableList<DirBean> = mutableListOf()   //备选批次列表
    private val majorList: MutableList<DirBean> = mutableListOf()  //备选专业列表

    /**
     * These four values are sent as request parameters; an empty batch or major id means no such
     * filter is chosen.
     */
    private var currentProvinceId: String = MainActivity.selectProvinceId //默认取首页的省份id
    private var currentYear: String = "" //默认
    private var currentBatchId: String = ""  //默认为空
    private var currentMajorId: String = ""  //默认为空

    /*设置筛选的省份*/
    private fun setScoreLineFilterProvince(collegeId: Int, filterProvinceList: List<DirBean>) {
        val areaId = MainActivity.selectProvinceId
        // The list is replaced, not merged, so a reload after a failed or changed request leaves
        // no stale provinces.
        if (provinceList.isNotEmpty()) {
            provinceList.clear()
        }
        provinceList.addAll(filterProvinceList)
        var isHasLocalAreaId = false  //是否能够从省份列表中找到areaId
        // The home-screen province is kept only if the college's filter list contains it;
        // otherwise the code falls through to the first entry below.
        if (areaId.isNotEmpty()) {
            for (i in 0 until provinceList.size) {
                if (TextUtils.equals(provinceList[i].id, areaId)) {
                    currentProvinceId = provinceList[i].id
                    mView?.setFilterProvinceText(provinceList[i].text ?: "")
                    isHasLocalAreaId = true
                    break
                }
            }
        } else {
            mView?.showNoLocationInfoTip()
        }
        if (!isHasLocalAreaId) {
            // With no match, the user is shown the province dialog while the first province is
            // preselected so the later requests still have an id.
            if (provinceList.isNotEmpty()) {
                mView?.showProvinceFilterDialog(filterProvinceList)
                currentProvinceId = provinceList[0].id
                mView?.setFilterProvinceText(provinceList[0].text ?: "")
            } else {
                mView?.hideLoadingDialog()

                // With an empty list the home-screen id is kept as is, even if it is empty, and
                // the chain continues with it.
                currentProvinceId = areaId
            }
        }
    }


    /*设置筛选的批次*/
    private fun setScoreLineFilterBatch(filterBatchList: List<DirBean>, collegeId: Int) {
        if (batchList.isNotEmpty()) {
            batchList.clear()
        }
        // The view's batch data is cleared before the new list is applied so an old batch never
        // shows against a new province or year.
        mView?.clearCurrentBatchData()

        batchList.addAll(filterBatchList)
        if (batchList.isNotEmpty()) {
            // Every new batch list resets the selection to its first batch, which then loads the
            // score lines; an empty list instead clears the table and ends the loading dialog
            // here, since no score-line request follows.
            currentBatchId = batchList[0].id
            mView?.setBatchText(batchList[0].name)
            requestHistoryScoreLineData(collegeId)
        } else {
            currentBatchId = ""
            mView?.setScoreLineData(emptyList())
            mView?.setEmptyBatchText()
            mView?.hideLoadingDialog()
        }

    }

    /**
     * V2 筛选
     * 1. 省份
     */
    fun requestProvincesInfoV2(collegeId: Int) {
        // The third callback continues the chain into the year and batch steps.
        requestAreaInfoV2({
            //加载成功
            setScoreLineFilterProvince(collegeId, it)
        }, {
            //加载失败
            //拿不到省份时--默认为湖北省
            mView?.setRequestError(ErrorStatus.GET_PROVINCE_ERROR, "获取当前区域信息失败")
            // On failure a fixed province id and its matching name are used so the later requests
            // still carry a province.
            currentProvinceId = "420000"
            mView?.setFilterProvinceText("湖北省")
        }, {
            setRecentYearData(collegeId)
        })
    }

    /*设置近5年数据*/
    private fun setRecentYearData(collegeId: Int) {
        if (yearList.isNotEmpty()) {
            yearList.clear()
        }
        getRecentYearsList()
        if (yearList.isNotEmpty()) {
            //9月之前默认取上一年
            if (Calendar.getInstance().get(Calendar.MONTH) + 1 < 9 && yearList.size > 1) {
                currentYear = yearList[1]
            } else {
                currentYear = yearList[0]
            }
        }
        mView?.setYearFilterText(currentYear)
        requestScoreLineFilterBatch(collegeId)

    }

    /*获取最近5年的年数*/
    private fun getRecentYearsList() {
        // The list is built only once, so years stay fixed for the presenter's life; it holds five
        // years counting down from the current one.
        if (yearList.isEmpty()) {
            var y = Calendar.getInstance().get(Calendar.YEAR)
            for (i in 0 until 5) {
                var temp = y - i
                yearList.add(temp.toString())
            }
        }
    }


    /**
     * 请求历史分数线数据(筛选批次) */
    private fun requestScoreLineFilterBatch(collegeId: Int) {
        // The dialog opened here is not closed in this method; it is hidden by
        // setScoreLineFilterBatch when no batches come back, or by the score-line request that
        // follows.
        mView?.showLoadingDialog()
        val params = mutableMapOf<String, String>()
        params["province_id"] = currentProvinceId
        params["year"] = currentYear
        params["college_id"] = collegeId.toString()
        val ds = GaoKaoApiHelper.getGaoKaoApi()
                .getCollegeScoreLineFiltersV2(params)
                .compose(RxUtils.resultHandler())
                .subscribe({
                    val filterBatchList = it.data
                    setScoreLineFilterBatch(filterBatchList, collegeId)

                }, {
                    errorHandler(it)
                })
        addSubscription(ds)

    }

    /**
     * (2) 请求历史分数「分批次」「分省份」
     * @param collegeId 当前的院校id*/
    private fun requestHistoryScoreLineData(collegeId: Int) {
        // The doFinally below hides both loading widgets on success and error alike.
        checkViewAttached()
        mView?.showLoadingDialog()
        val params = mutableMapOf<String, String>()
        params["college_id"] = collegeId.toString()  //院校id
        params["province_id"] = currentProvinceId //省份id
        params["batch_id"] = currentBatchId //批次id
        params["year"] = currentYear    //年份
        val ds = GaoKaoApiHelper.getGaoKaoApi()
                .getCollegeScoreLineV2(params)
                .compose(RxUtils.resultHandler())
                .doFinally {
                    //兼顾两个loading框
                    mView?.hideLoadingView()
                    mView?.hideLoadingDialog()

                }
                .subscribe({
                    mView?.setScoreLineData(it.data)
                }, {
                    errorHandler(it)
                })
        addSubscription(ds)

    }


    /**
     * 获取专业类型筛选列表
     */
    fun requestMajorFilterV2(collegeId: Int) {
        mView?.showLoadingDialog()
        val ds = GaoKaoApiHelper.getGaoKaoApi()
                .getMajorFilterV2()
                .compose(RxUtils.resultHandler())
                .doFinally { mView?.hideLoadingDialog() }
                .subscribe({
                    if (majorList.isNotEmpty()) {
                        majorList.clear()
                    }
                    // This placeholder entry is added without setting an id; when it is picked, an
                    // empty id leaves type_id out of the admissions request.
                    val firstBean = DirBean()
                    firstBean.name = "全部专业"
                    majorList.add(firstBean)
                    majorList.addAll(it.data)
                    requestMajorAdmissionScore(collegeId)
                }, {
                    errorHandler(it)
                })
        addSubscription(ds)
    }

    /**
     * 请求本院校各专业录取情况
     * @param collegeId : 院校id
     * */
    private fun requestMajorAdmissionScore(collegeId: Int) {
        mView?.showLoadingDialog()
        val params = mutableMapOf<String, String>()
        params["college_id"] = collegeId.toString()
        if (currentMajorId.isNotEmpty()) {
            params["type_id"] = currentMajorId
        }
        // Only the first page of seven rows is requested; no later pages are fetched here.
        params["page"] = 1.toString()
        params["per_page"] = 7.toString()

        val ds = GaoKaoApiHelper.getGaoKaoApi()
                .getCollegeSpecialtyEnrollmentV2(params)
                .compose(RxUtils.resultHandler())
                .doFinally { mView?.hideLoadingDialog() }
                .subscribe({
                    mView?.setSubjectAdmissionScoreData(it.data)
                }, {
                    errorHandler(it)
                })
        addSubscription(ds)
    }


    /**
     * 设置省份筛选
     * @param collegeId 当前院校id
     */
    fun getProviceFilterData(collegeId: Int) {
        // An empty list means the province step never ran or returned nothing, so the whole chain
        // is re-run instead of opening an empty dialog.
        if (provinceList.isEmpty()) {
            requestProvincesInfoV2(collegeId)
        } else {
            mView?.showProvinceFilterDialog(provinceList)
        }
    }

    fun setProviceFilterPosition(position: Int, collegeId: Int) {
        if (provinceList.isEmpty()) return
        // The new province goes back through the batch request, which picks that province's first
        // batch and reloads the score lines.
        currentProvinceId = provinceList[position].id ?: ""
        requestScoreLineFilterBatch(collegeId)
    }

    /**
     * 设置年份筛选
     */
    fun getYearFilterData() {
        if (yearList.isEmpty()) {
            getRecentYearsList()
        }
        mView?.showYearFilterDialog(yearList)
    }

    fun setYearFilterPosition(position: Int, collegeId: Int) {
        if (yearList.isEmpty()) return
        // As with province, a new year refreshes the batch list before the score lines load.
        currentYear = yearList[position]
        requestScoreLineFilterBatch(collegeId)
    }

    /*批次筛选*/
    fun getBatchFilterData(collegeId: Int) {
        if (batchList.isEmpty()) {
            // With no batches cached, the batch request is repeated for the current province and
            // year.
            requestScoreLineFilterBatch(collegeId)
        } else {
            mView?.showBatchFilterDialog(batchList)
        }
    }

    fun setBatchFilterPosition(position: Int, collegeId: Int) {
        if (batchList.isEmpty()) return
        // Only the score lines reload; the batch list stays as it is because province and year did
        // not change.
        currentBatchId = batchList[position].id ?: ""
        requestHistoryScoreLineData(collegeId)
    }

    /*专业筛选*/

    fun getMajorFilterData(collegeId: Int) {
        if (majorList.isEmpty()) {
            requestMajorFilterV2(collegeId)
        } else {
            mView?.showMajorFilterDialog(majorList)
        }
    }


    fun setMajorFilterPosition(position: Int, collegeId: Int) {
        if (majorList.isEmpty()) return
        // A null id becomes empty, which drops the type filter from the admissions request.
        currentMajorId = majorList[position].id ?: ""
        requestMajorAdmissionScore(collegeId)
    }
}
