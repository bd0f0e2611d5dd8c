/*
 * Gives presenters shared network requests for the area list, a province's subject types and the
 * college filter options. Each request takes success, fail and finally callbacks rather than
 * talking to the view itself. Each chain passes through RxUtils.resultHandler, runs finally
 * through doFinally once the stream ends, and is registered with addSubscription so the base
 * presenter holds it. Errors call the fail callback and pass the throwable to errorHandler.
 */
package com.rallavik.app.main.presenter.abs

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.base.IBaseView
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.entity.CollegeFilterEntity
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.network.GaoKaoApiHelper
import java.util.Calendar

abstract class CommonPresenter<C : IBaseView> : BasePresenter<C>() {
    /**
     * On success the callback receives only the data list unwrapped from the CommonListEntity
     * response.
     */
    fun requestAreaInfoV2(success: (list: List<DirBean>) -> Unit,
                       fail: () -> Unit,
                         finally: () -> Unit) {
        val subscribe = GaoKaoApiHelper.getGaoKaoApi()
                .getArea()
                .compose(RxUtils.resultHandler<CommonListEntity<DirBean>>())
                .doFinally { finally() }
                .subscribe({ t ->
                    success.invoke(t.data)
                }, { t ->
                    fail.invoke()
                    errorHandler(t)
                })
        addSubscription(subscribe)
    }

    /**
     * 获取科目
     */
    fun requestSubjectV2(provinceId: String,
                         success: (list: List<DirBean>) -> Unit,
                         fail: () -> Unit,
                         finally: () -> Unit) {
        val c = Calendar.getInstance()
        // 取上一年的数据
        val year = c.get(Calendar.YEAR) - 1
        // These two entries are the query parameters that getScoreTypesV2 receives for the chosen
        // province.
        val map = HashMap<String, String>()
        map["province_id"] = provinceId
        map["year"] = year.toString()
        val subscribe = GaoKaoApiHelper.getGaoKaoApi()
                .getScoreTypesV2(map)
                .compose(RxUtils.resultHandler())
                .doFinally { finally() }
                .subscribe({ t ->
                    success.invoke(t.data)
                }, { t ->
                    fail.invoke()
                    // In this method and requestAreaInfoV2, fail runs before errorHandler.
                    errorHandler(t)
                })
        addSubscription(subscribe)
    }

    /**
     * 获取院校筛选条件
     */
    fun requestCollegeFilterData(success: (data: CollegeFilterEntity.DataBean) -> Unit,
                                 fail: () -> Unit,
                                 finally: () -> Unit) {
        val subscribe = GaoKaoApiHelper.getGaoKaoApi().getCollegeFilters()
                .compose(RxUtils.resultHandler())
                .doFinally {
                    finally()
                }.subscribe({ t ->
                    success.invoke(t.data)
                }, { t ->
                    errorHandler(t)
                    // Here errorHandler runs before fail, the reverse of the other two requests.
                    fail.invoke()
                })
        addSubscription(subscribe)
    }
}
