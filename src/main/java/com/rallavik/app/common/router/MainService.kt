/*
 * Contract for features owned by the main module. Other modules reach it through RouterService to
 * get payment-success callbacks, ready-made list adapters, the last AMap location and screen
 * launches keyed by numeric ids.
 */
package com.rallavik.app.common.router

import android.content.Context
import com.amap.api.location.AMapLocation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.entity.LiveEntity
import java.util.ArrayList

interface MainService {
    fun aliPaySuccessCallBack()
    fun wechatPaySuccessCallBack()
    fun getCollegeAdapter(collegeList: ArrayList<CollegeBean>): BaseQuickAdapter<CollegeBean, BaseViewHolder>
    fun getLiveAdapter(liveList: ArrayList<LiveEntity.DataBean>): BaseQuickAdapter<LiveEntity.DataBean, BaseViewHolder>
    /**
     * Null until a location fix is available.
     */
    fun getLocationInfo(): AMapLocation?
    fun startMajorDetailActivity(context: Context, majorId: Int)
    /**
     * type is a free-form String; which values are accepted is decided by the implementation.
     */
    fun startNoticeListActivity(context: Context, type: String)
    fun startCollegeDetailActivity(context: Context, collegeId: Int)
    fun startSpecialistActivity(context: Context, specialistId: Int)
    fun startMainActivity(context: Context)
}
