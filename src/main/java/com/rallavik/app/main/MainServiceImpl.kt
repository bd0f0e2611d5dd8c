/*
 * Implements the MainService contract by forwarding each call to this module's screens and
 * adapters, so callers holding only the interface can open these activities or get list adapters
 * without referencing the classes directly. Most methods are one-line delegations: the start
 * methods pass the context and an id or type straight to a static starter, and the adapter getters
 * wrap the caller's list.
 */
package com.rallavik.app.main

import android.content.Context

import com.amap.api.location.AMapLocation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.entity.LiveEntity
import com.rallavik.app.common.router.MainService
import com.rallavik.app.main.adapter.LiveAdapter
import com.rallavik.app.main.adapter.UniversityLibAdapter
import com.rallavik.app.main.view.activity.MainActivity
import com.rallavik.app.main.view.activity.MajorDetailActivity
import com.rallavik.app.main.view.activity.NoticeListActivity
import com.rallavik.app.main.view.activity.SpecialistDetailActivity
import com.rallavik.app.main.view.activity.UniversityDetailActivity

class MainServiceImpl : MainService {

    override fun startMainActivity(context: Context) {
        MainActivity.start(context)
    }

    /**
     * Returns the adapter typed only as BaseQuickAdapter, so callers depend on the library type
     * and not on LiveAdapter.
     */
    override fun getLiveAdapter(liveList: ArrayList<LiveEntity.DataBean>): BaseQuickAdapter<LiveEntity.DataBean, BaseViewHolder> {
        return LiveAdapter(liveList)
    }

    override fun getCollegeAdapter(collegeList: ArrayList<CollegeBean>): BaseQuickAdapter<CollegeBean, BaseViewHolder>{
        return UniversityLibAdapter(collegeList)
    }

    /**
     * The type string is passed through unchanged; what it selects is decided by
     * NoticeListActivity.
     */
    override fun startNoticeListActivity(context: Context, type: String) {
        NoticeListActivity.startActivity(context, type)
    }

    override fun startCollegeDetailActivity(context: Context, collegeId: Int) {
        UniversityDetailActivity.startActivity(context, collegeId)
    }

    override fun startMajorDetailActivity(context: Context, majorId: Int) {
        MajorDetailActivity.startActivity(context, majorId)
    }

    override fun startSpecialistActivity(context: Context, specialistId: Int) {
        SpecialistDetailActivity.startActivity(context, specialistId)
    }

    /**
     * Reads the location stored on MainActivity; the result is null whenever that field has not
     * been assigned.
     */
    override fun getLocationInfo(): AMapLocation? {
        return MainActivity.locationInfo
    }

    override fun aliPaySuccessCallBack() {

    }

    override fun wechatPaySuccessCallBack() {

    }

}
