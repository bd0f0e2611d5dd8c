/*
 * Loads college filter options and a paged college list for the view. getCollegeFilterData fills
 * the area, nature and category lists, each headed by an "all" entry with an empty id. It then
 * picks the province matching MainActivity.selectProvinceId and requests page one. Each selection
 * setter stores an id and refreshes the list. getCollegeLibData sends only the non-empty ids plus
 * the page number, and the page advances only after a successful load.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegeFilterEntity
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.model.gaokao.GaoKaoModel
import com.rallavik.app.main.model.gaokao.UniversityLibModel
import com.rallavik.app.main.presenter.abs.CommonPresenter
import com.rallavik.app.main.view.activity.MainActivity

class UniversityLibPresenter : CommonPresenter<GaoKaoContract.IUniversityLibView>() {

    private val libModel by lazy {
        UniversityLibModel()
    }

    /**
     * Source of the college list requests made in getCollegeLibData.
     */
    private val gaokaoModel by lazy { GaoKaoModel() }

    //筛选-地区 列表
    private var areaFilterList = ArrayList<DirBean>()

    //筛选-性质 列表
    private var natureFilterList = ArrayList<DirBean>()

    private var categoryFilterList = ArrayList<DirBean>()


    /**
     * An empty id means no filter, and getCollegeLibData then leaves that key out of the query.
     */
    private var currentProvinceId = ""

    private var currentNatureId = ""

    private var currentCategoryId = ""

    /**
     * Set straight from the id passed to setSelectAttr, not taken from a filter list.
     */
    private var currentAttrId = ""


    //当前页
    private var page = 1


    //获取大学筛选初始数据
    fun getCollegeFilterData() {
        // Hidden by the doFinally in getCollegeLibData once the first list request finishes.
        mView?.showLoadingView()
        requestCollegeFilterData(
            { it: CollegeFilterEntity.DataBean ->
                addProvinceFilterData(it.provinces)
                addNatureFilterData(it.attrs)
                addCategoryFilerData(it.types)
                // Must run after the area list is filled and before the request, so the chosen
                // province is part of the first query.
                getCurrentProvinceData()
                getCollegeLibData(true)
            }, {
                mView?.setCollegeFilterFailView()
            }, {}
        )
    }

    private fun getCurrentProvinceData() {
        val selectProvinceId = MainActivity.selectProvinceId
        // If nothing matches, currentProvinceId and the shown label keep their previous values; a
        // selectProvinceId of "" matches the leading "all" entry.
        for (index in 0 until areaFilterList.size) {
            if (areaFilterList[index].id == selectProvinceId){
                currentProvinceId = areaFilterList[index].id
                mView?.setSelectProvinceText(areaFilterList[index].name)
                break
            }
        }
    }

    private fun addProvinceFilterData(serviceData: List<DirBean>) {
        if (areaFilterList.isNotEmpty()) {
            areaFilterList.clear()
        }

        // The leading entry has an empty id, so choosing position 0 removes the province filter
        // from the next query.
        areaFilterList.add(DirBean().apply {
            name = "全部"
            id = ""
        })

        areaFilterList.addAll(serviceData)
    }

    private fun addNatureFilterData(serviceNatureData: List<DirBean>) {
        if (natureFilterList.isNotEmpty()) {
            natureFilterList.clear()
        }
        natureFilterList.add(DirBean().apply {
            name = "全部"
            id = ""
        })
        natureFilterList.addAll(serviceNatureData)

    }

    private fun addCategoryFilerData(serviceData: List<DirBean>) {
        if (categoryFilterList.isNotEmpty()) {
            categoryFilterList.clear()
        }
        categoryFilterList.add(DirBean().apply {
            name = "全部"
            id = ""
        })

        categoryFilterList.addAll(serviceData)
    }

    //获取筛选-地区 数据
    fun getAreaFilterData(): ArrayList<DirBean> = areaFilterList

    //获取筛选-性质 数据
    fun getNatureFilterData(): ArrayList<DirBean> = natureFilterList

    //获取筛选-类型 数据
    fun getCategoryFilterData(): ArrayList<DirBean> = categoryFilterList

    //选择地区
    fun setSelectArea(position: Int) {
        // Position indexes the same list that getAreaFilterData returns, so index 0 is the "all"
        // entry; an out-of-range position throws.
        currentProvinceId = areaFilterList[position].id
        mView?.setSelectProvinceText(
            areaFilterList[position].name
        )
        mView?.showLoadingDialog()
        getCollegeLibData(true)
    }

    //选择性质
    fun setSelectNature(position: Int) {
        currentNatureId = natureFilterList[position].id
        mView?.setSelectNatureText(natureFilterList[position].name)
        mView?.showLoadingDialog()
        getCollegeLibData(true)
    }

    //选择类型
    fun setSelectCategory(position: Int) {
        currentCategoryId = categoryFilterList[position].id
        mView?.setSelectCategoryText(categoryFilterList[position].name)
        mView?.showLoadingDialog()
        getCollegeLibData(true)
    }

    //选择层次
    fun setSelectAttr(id: String) {
        currentAttrId = id
        mView?.showLoadingDialog()
        getCollegeLibData(true)
    }

    //请求高校数据
    fun getCollegeLibData(isRefresh: Boolean) {
        checkViewAttached()

        // A refresh restarts at page 1, while a load-more reuses the page left by the last
        // successful call.
        if (isRefresh) page = 1

        val map = HashMap<String, String>()
        if (currentProvinceId.isNotEmpty()) {
            map["province"] = currentProvinceId
        }
        if (currentNatureId.isNotEmpty()) {
            map["attr"] = currentNatureId
        }
        if (currentCategoryId.isNotEmpty()) {
            map["type_id"] = currentCategoryId
        }

        if (currentAttrId.isNotEmpty()) {
            map["college_attr"] = currentAttrId
        }
        // For example, after a first refresh succeeds, page becomes 2, so the next load-more sends
        // page=2.
        map["page"] = page.toString()
        val disposable = gaokaoModel.loadCollege(map)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingView()
                mView?.hideLoadingDialog()
            }
            .subscribe({
                // Incremented only on success, so a failed load-more asks for the same page again.
                ++page
                // A refresh replaces the shown items; a load-more appends to them.
                if (isRefresh) {
                    mView?.clearData()
                }

                mView?.setUniversityLibList(it.data)
            }, {
                // A failed refresh and a failed load-more get different views.
                if (isRefresh) {
                    mView?.setLoadCollegeListFail()
                } else {
                    mView?.setLoadMoreFail()
                }
                errorHandler(it)
            })
        addSubscription(disposable)
    }

}
