/*
 * This presenter runs a college matching screen. Province and attribute filter lists are fetched
 * once, cached, and shown in popups, while the match-type options are built locally. A match
 * request sends the user's intent and the comma-joined ids of the selected filters. The result is
 * stored and each college is tagged with its match type. The view then gets a list limited to the
 * selected match types. setSelectMatchType can be called again after a selection changes, and it
 * does nothing until a result has arrived.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegeFilterEntity
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.v2.MatchCollegeIntentParams
import com.rallavik.app.main.entity.v2.SmartMatchCollegeBean
import com.rallavik.app.main.network.GaoKaoApiHelper
import com.rallavik.app.main.presenter.abs.CommonPresenter
import java.util.Calendar

class CollegeMatchPresenter : CommonPresenter<GaoKaoContract.ICollegeMatchView>() {

    /**
     * Holds the last successful match result. It stays null until the first success, so
     * setSelectMatchType returns early before then.
     */
    private var currentCollegeData: SmartMatchCollegeBean? = null
    /**
     * Selection state lives in the isSelect flags of these cached entries.
     * requestSmartMatchCollegeList reads those flags, so the view must toggle these same objects.
     */
    private val provinceList: ArrayList<DirBean> by lazy { ArrayList() }
    private val attrList: ArrayList<DirBean> by lazy { ArrayList() }
    /**
     * The order matters: setSelectMatchType reads indexes 0, 1 and 2 as the c, b and w groups of
     * the result.
     */
    private val matchTypeList: List<DirBean> by lazy { addMatchTypeFilterData() }

    fun getProvinceFilterData() {
        // An empty list means the data has not loaded yet, so a fetch is started. Later calls
        // reuse the cached entries along with their selection flags.
        if (provinceList.isEmpty()) {
            requestFilterData(true)
        } else {
            mView?.showProvinceFilterPopup(provinceList)
        }
    }

    fun getAttrFilterData() {
        if (attrList.isEmpty()) {
            requestFilterData(false)
        } else {
            mView?.showAttrFilterPopup(attrList)
        }
    }

    fun getMatchTypeData() {
        mView?.showMatchTypeFilterPopup(matchTypeList)
    }

    private fun requestFilterData(isProvince: Boolean) {
        mView?.showLoadingDialog()
        // One response fills both lists. The third callback hides the loading dialog whichever way
        // the request ends.
        requestCollegeFilterData({
            setFilterData(it)
            if (isProvince) {
                mView?.showProvinceFilterPopup(provinceList)
            } else {
                mView?.showAttrFilterPopup(attrList)
            }
        }, {
            mView?.getFilterDataFail()
        }, {
            mView?.hideLoadingDialog()
        })
    }

    private fun setFilterData(data: CollegeFilterEntity.DataBean) {
        val pList = data.provinces
        if (provinceList.isNotEmpty()) {
            // Clearing and refilling the province list replaces its entries, which drops any
            // earlier province selections.
            provinceList.clear()
        }
        provinceList.addAll(pList)
        val attrs = data.attrs
        attrList.addAll(attrs)
    }

    private fun addMatchTypeFilterData(): List<DirBean> {
        val list = ArrayList<DirBean>()
        val matchTypes = arrayOf("冲刺", "保底", "稳妥")
        matchTypes.forEach {
            val bean = DirBean()
            bean.name = it
            list.add(bean)
        }
        return list
    }

    fun requestSmartMatchCollegeList(intentParams: MatchCollegeIntentParams) {
        mView?.showLoadingDialog()
        val map = mutableMapOf<String, String>()
        map["province_id"] = intentParams.provinceId
        val ca = Calendar.getInstance()
        // The year sent is the device's current calendar year minus one.
        map["year"] = (ca[Calendar.YEAR] - 1).toString()
        map["input_type"] = intentParams.matchType
        map["input"] = intentParams.input
        map["score_type_id"] = intentParams.subjectId
        // Each filter parameter is sent only when at least one entry is selected. An empty string
        // means the parameter is left out.
        val provinceIds = getSelectListIds(provinceList)
        if (provinceIds.isNotEmpty()) {
            map["school_province_id"] = provinceIds
        }
        val pAttrIds = getSelectListIds(attrList)
        if (pAttrIds.isNotEmpty()) {
            map["school_attr_id"] = pAttrIds
        }
        val disposable = GaoKaoApiHelper.getGaoKaoApi().getSmartChooseSchool(map)
            .compose(RxUtils.resultHandler())
            .doFinally { mView?.hideLoadingDialog() }
            .subscribe({
                currentCollegeData = it.data
                // Each college is tagged first, so the list built afterwards carries its match
                // type.
                setDataMatchType(it.data)
            }, {
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    private fun setDataMatchType(data: SmartMatchCollegeBean) {
        data.c.forEach { it.matchType = "冲刺" }
        data.b.forEach { it.matchType = "保底" }
        data.w.forEach { it.matchType = "稳妥" }
        setSelectMatchType()
    }

    private fun mergeData(data: SmartMatchCollegeBean) {
        val list = ArrayList<CollegeBean>()
        list.addAll(data.c)
        list.addAll(data.b)
        list.addAll(data.w)
        mView?.setSmartMatchCollegeListData(list)
    }

    /**
     * For selected ids 3 and 7, this returns "3,7". If nothing is selected or the list is empty,
     * it returns "".
     */
    private fun getSelectListIds(list: List<DirBean>): String {
        if (list.isEmpty()) return ""
        val selectList = ArrayList<DirBean>()
        list.forEach {
            if (it.isSelect) selectList.add(it)
        }
        val builder = StringBuilder()
        if (selectList.isNotEmpty()) {
            selectList.forEachIndexed { index, dirBean ->
                if (index < selectList.size - 1) {
                    builder.append(dirBean.id).append(",")
                } else builder.append(dirBean.id)
            }
        }
        return builder.toString()
    }

    // With no match type selected, all colleges are shown
    fun setSelectMatchType() {
        val current = currentCollegeData ?: return
        val anySelected = matchTypeList.any { it.isSelect }
        if (anySelected) {
            val list = ArrayList<CollegeBean>()
            // Selected groups are appended in the fixed order c, b, w, whatever order they were
            // selected in.
            if (matchTypeList[0].isSelect) {
                list.addAll(current.c)
            }
            if (matchTypeList[1].isSelect) {
                list.addAll(current.b)
            }
            if (matchTypeList[2].isSelect) {
                list.addAll(current.w)
            }
            mView?.setSmartMatchCollegeListData(list)
        } else mergeData(current)
    }
}
