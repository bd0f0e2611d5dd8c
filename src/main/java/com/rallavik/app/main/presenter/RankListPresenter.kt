/*
 * Drives a ranking screen that shows two paged lists: college heat, filtered by province and year,
 * and major payment, with no filters. Province choices are fetched once through
 * requestCollegeFilterData, with a nationwide entry added at the front. Year choices are built
 * locally. The chosen province id and year are stored in fields and read when getCollegeHeatList
 * builds its query. Each list has its own page counter. A counter goes up after each successful
 * load and goes back to 1 on refresh, and every request's disposable is passed to addSubscription.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.model.gaokao.GaoKaoModel
import com.rallavik.app.main.model.gaokao.RankModel
import com.rallavik.app.main.presenter.abs.CommonPresenter
import com.rallavik.app.main.view.activity.MainActivity
import io.reactivex.functions.Consumer
import java.util.Calendar

class RankListPresenter : CommonPresenter<GaoKaoContract.IRankListView>() {
    private val TAG: String = "RankListPresenter"
    private val gaokaoModel: GaoKaoModel by lazy { GaoKaoModel() }
    private val mModel: RankModel by lazy { RankModel() }

    private var collegeHeatPage: Int = 1
    private var majorPaymentPage: Int = 1

    private var provinceList: ArrayList<DirBean> = ArrayList()
    private var yearList: ArrayList<DirBean> = ArrayList()

    private var selectProvinceId: String = ""
    private var selectYear: String = ""

    /**
     * 请求省份数据
     * */
    public fun requestProvienceInfo() {
        // The province list is cached, so only the first call makes a request and later calls show
        // the stored list.
        if (provinceList.isEmpty()) {
            checkViewAttached()
            mView?.showLoadingDialog()
            requestCollegeFilterData({
                if (provinceList.isNotEmpty()) {
                    provinceList.clear()
                }
                // This entry has an empty id, so choosing it leaves selectProvinceId empty and
                // getCollegeHeatList then sends no province_id.
                var bean: DirBean = DirBean()
                bean.name = "全国"
                bean.id = ""
                provinceList.add(bean)
                provinceList.addAll(it.provinces)
                mView?.showSelectProvincePopup(provinceList)
            }, {

            },{
                mView?.hideLoadingDialog()
            })
        } else {
            mView?.showSelectProvincePopup(provinceList)
        }
    }

    /**
     * 获取年份数据
     * */
    public fun getRecentYearsList() {
        // The year list is built once: "全部" first, then the current year and the two years before
        // it, giving four entries.
        if (yearList.isEmpty()) {
            var bean = DirBean()
            bean.name = "全部"
            yearList.add(bean)

            var year = Calendar.getInstance().get(Calendar.YEAR)
            for (i in 0..2) {
                var bean = DirBean()
                bean.name = (year - i).toString()
                yearList.add(bean)
            }
        }
        mView?.showSelectYearPopup(yearList)
    }

    /**
     * 设置选择的院校热度省份
     * */
    public fun setCollegeHeatProvince(position: Int) {
        // The position indexes provinceList, so the list must already be filled by
        // requestProvienceInfo. Position 0 is the nationwide entry.
        selectProvinceId = provinceList[position].id
        mView?.setSelectProvinceText(provinceList[position].name)
    }

    /**
     * 设置选择的院校热度年份
     * */
    public fun setCollegeHeatYear(position: Int) {
        // Position 0 is the "全部" entry, and an empty selectYear means no year key is sent.
        if (position == 0) {
            selectYear = ""
        } else {
            selectYear = yearList[position].name
        }
        mView?.setSelectYearText(yearList[position].name)
    }

    /**
     * 获取院校热度数据
     * */
    public fun getCollegeHeatList(isRefresh: Boolean, isFirst: Boolean) {
        checkViewAttached()
        if (isFirst) {
            mView?.showLoadingView()
            // On the first load, the province comes from MainActivity's fields and the year
            // defaults to the current year, replacing any earlier selection.
            selectProvinceId = MainActivity.selectProvinceId
            mView?.setSelectProvinceText(MainActivity.selectProvince)
            selectYear = Calendar.getInstance().get(Calendar.YEAR).toString()
            mView?.setSelectYearText(selectYear)
        }
        if (isRefresh) {
            collegeHeatPage = 1
        }
        // Only filters that are not empty are added. For example, with a province and year chosen
        // on page 2, the map holds province_id, year and page "2".
        var map = HashMap<String, String>()
        if (selectProvinceId.isNotEmpty()) {
            map.put("province_id", selectProvinceId)
        }
        if (selectYear.isNotEmpty()) {
            map.put("year", selectYear)
        }
        map.put("page", collegeHeatPage.toString())
        val disposable = mModel.loadCollegeRankList(map)
            .compose(RxUtils.resultHandler())
            .subscribe(Consumer {
                // The page goes up only on success, so after a failure the next load asks for the
                // same page again.
                collegeHeatPage++
                if (isFirst) {
                    mView?.hideLoadingView()
                }
                // The old list is cleared only once new data has arrived, so it stays on screen
                // until the refresh succeeds.
                if (isRefresh) {
                    mView?.setFinishRefresh()
                    mView?.clearCollegeHeatList()
                }
                mView?.setCollegeHeatList(it.data)
            }, Consumer {
                errorHandler(it)
                // A failed refresh only ends the refresh indicator, while a failed load-more is
                // reported through setCollegeHeatListFail.
                if (isRefresh) {
                    mView?.setFinishRefresh()
                } else {
                    mView?.setCollegeHeatListFail()
                }
            })
        // Registering the disposable lets the presenter dispose of the request along with its
        // other subscriptions.
        addSubscription(disposable)
    }

    /**
     * 获取专业薪资排名数据
     * */
    public fun getMajorPaymentList(isRefresh: Boolean, isFirst: Boolean) {
        // This uses the same paging and refresh steps as the college heat list, but sends only the
        // page number.
        checkViewAttached()
        if (isFirst) {
            mView?.showLoadingView()
        }
        if (isRefresh) {
            majorPaymentPage = 1
        }
        var map = HashMap<String, String>()
        map.put("page", majorPaymentPage.toString())
        val disposable = mModel.loadMajorPaymentList(map)
            .compose(RxUtils.resultHandler())
            .subscribe(Consumer {
                majorPaymentPage++
                if (isFirst) {
                    mView?.hideLoadingView()
                }
                if (isRefresh) {
                    mView?.setFinishRefresh()
                    mView?.clearMajorPaymentList()
                }
                mView?.setMajorPaymentList(it.data)
            }, Consumer {
                errorHandler(it)
                // As with college heat, a failed refresh only stops the indicator, while a failed
                // next page is reported through setMajorPaymentListFail.
                if (isRefresh) {
                    mView?.setFinishRefresh()
                } else {
                    mView?.setMajorPaymentListFail()
                }
            })
        addSubscription(disposable)
    }

}
