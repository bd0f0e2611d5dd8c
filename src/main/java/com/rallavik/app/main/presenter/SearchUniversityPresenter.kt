/*
 * Drives a university search screen by keeping the query state (keyword, province, page) and
 * turning it into paged requests whose results go to the attached view. requestProvinceList fills
 * provinceList and picks the current province by name. Its last callback to
 * requestCollegeFilterData shows that province and loads the first page unless isDetail is set.
 * Later keyword or province choices restart at page one, and load-more calls reuse the same state
 * with the advanced page.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.model.gaokao.GaoKaoModel
import com.rallavik.app.main.model.gaokao.SearchUniversityModel
import com.rallavik.app.main.presenter.abs.CommonPresenter

class SearchUniversityPresenter : CommonPresenter<GaoKaoContract.SearchUniversityView>(){

    private val mModel by lazy {
        SearchUniversityModel()
    }
    private val gaokaoModel by lazy {
        GaoKaoModel()
    }

    /**
     * When true, requestProvinceList only updates the province text and starts no list query.
     */
    private var isDetail = false

    /**
     * 设置  是否只查询详情
     */
    fun setIsDetailType(isDetailType : Boolean){
        this.isDetail = isDetailType
    }

    /**
     * Next page to request: reset to 1 on refresh and advanced only after a successful response,
     * so a failed load-more asks for the same page again.
     */
    private var page = 1
    private var pageSize = 15

    private var currentProvinceName = "湖北省"
    private var currentProvinceId = "420000"

    private var keyword = ""
    private var provinceList = arrayListOf<DirBean>()


    /**
     * 查询大学列表
     */
    fun requestUniversityList(isRefresh: Boolean) {
        checkViewAttached()
        if (isRefresh) {
            page = 1
            mView?.showLoadingDialog()
        }
        val params = hashMapOf<String, String>()
        //搜索内容
        params["keyword"] = keyword
        // An empty province id leaves the province filter out of the request.
        if (currentProvinceId.isNotEmpty()) {
            //省份Id
            params["province"] = currentProvinceId
        }
        //页码数
        params["page"] = page.toString()

        // doFinally hides the loading dialog on success or failure, also for load-more calls that
        // never showed it.
        val d = mModel.searchUniversity(params).compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe(
                { entity ->
                    page++
                    if (isRefresh){
                        // Clearing on arrival rather than before the request keeps the old list
                        // visible until new data exists.
                        mView?.setClearCollegeList()
                    }
                    //新增数据集合
                    val list = entity.data
                    mView?.setUniversityList(list)
                },
                {
                    // Only load-more failures update the view's paging state; a failed refresh
                    // goes to errorHandler alone.
                    if (!isRefresh){
                        mView?.setLoadMoreFail()
                    }
                    errorHandler(it)
                })
        addSubscription(d)

    }

    fun setProcinceText(provinceName: String) {
        mView?.setSelectProvinceText(provinceName)
    }

    fun selectProvinceList() {
        mView?.showSelectProvinceDialog(provinceList)
    }

    /**
     * 设置选择的省份 重新进行查询
     */
    fun setSelectProvince(position: Int) {
        // position must index into provinceList, so the province list has to be loaded first.
        currentProvinceId = provinceList[position].id
        currentProvinceName = provinceList[position].name
        setProcinceText(currentProvinceName)
        requestUniversityList(true)
    }

    /**
     *  设置选择的搜索内容
     */
    fun setSearchCollege(searchContent: String) {
        keyword = searchContent
        requestUniversityList(true)
    }


    /**
     * 加载省份列表，并按传入的省份名称匹配当前省份
     */
    fun requestProvinceList(provinceName: String) {
        mView?.showLoadingDialog()
        requestCollegeFilterData({
            if (provinceList.isNotEmpty())
                provinceList.clear()
            provinceList.addAll(it.provinces)
            // Each match overwrites the previous one, so the last matching province wins; with no
            // match the earlier id and name stay.
            provinceList.forEach { b ->
                if (b.name == provinceName || provinceName.contains(b.name)) {
                    this@SearchUniversityPresenter.currentProvinceId = b.id
                    this@SearchUniversityPresenter.currentProvinceName = b.name
                }
            }
        }, {}, {
            setProcinceText(currentProvinceName)
            if (!isDetail){
                requestUniversityList(true)
            }
            mView?.hideLoadingDialog()

        })
    }
}
