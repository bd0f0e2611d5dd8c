/*
 * Loads the training screen's banner, icons, notice list and first organization page in one merged
 * request, puts each typed result into a TrainBean, and hands the bean to the view once the stream
 * ends, whether it succeeded or not. The page counter is shared by both methods. Each refresh
 * resets it to 1, and it goes up only when organizations arrived. getOrganizationList then uses it
 * to fetch the following pages, and each success advances it again. Both methods call
 * checkViewAttached first and register their subscription with addSubscription.
 */
package com.rallavik.app.train.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.entity.BannerEntity
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.entity.OfficailNoticeEntity
import com.rallavik.app.common.entity.OrganizationListEntity
import com.rallavik.app.common.entity.TrainBean
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.model.TrainModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TrainPresenter :BasePresenter<TrainContract.ITrainView>()
{
    /**
     * Created on first use and then reused by every request this presenter makes.
     */
    private val mModel by lazy {
        TrainModel()
    }

    private val bannerTabType="second_tab"  // banner位置

    private val noticeTabType="peixun"  // 通知位置

    /**
     * Next organization page to request. For example, a refresh that loads organizations leaves it
     * at 2, so the next getOrganizationList asks for page 2 and then sets it to 3.
     */
    private var page=1

    private var pageSize = 15

    /**
     * 获取培训页面数据，Banner,icon,组织，通知
     */
    fun getTrainData()
    {

        checkViewAttached()

        // A refresh always starts again from the first organization page.
        page = 1

        val map = HashMap<String,String>()
                .apply {
                    put("page",page.toString())
                }

        val trainBean = TrainBean()

        // Tracks whether the organization page arrived, so paging only advances when it did.
        var organizationLoaded = false

        // Shows what arrived, after all four requests ended (some may have failed). The view is
        // cleared before the new bean is set, so a refresh replaces old data instead of appending
        // to it.
        fun showLoaded() {
            if (organizationLoaded) page += 1
            mView?.clearTrainData()
            mView?.setTrainData(trainBean)
            mView?.setFinishRefresh()
        }

        // mergeDelayError holds back any error until all four sources have finished, so one failed
        // request does not cut off the others.
        val disposable = Observable.mergeDelayError(mModel.loadTrainBanner(bannerTabType),mModel.loadIcon(),
                          mModel.loadTrainNotifaList(noticeTabType, 1),mModel.loadOrganization(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs after completion or error, so the loading view is hidden in both cases.
                    mView?.hideLoadingView()
                }
                .subscribe({ baseEntity ->

                    when(baseEntity)
                    {
                        is BannerEntity -> {
                            trainBean.banner=baseEntity
                        }

                        is IconEntity -> {
                            trainBean.icon=baseEntity
                        }

                        is OfficailNoticeEntity ->{
                            trainBean.notification=baseEntity
                        }

                        is OrganizationListEntity ->{
                            trainBean.organization=baseEntity
                            organizationLoaded = true
                        }
                    }


                },{ e ->
                    errorHandler(e)
                    // With delayed errors, onError arrives instead of onComplete, so the partial
                    // results must also be shown from here.
                    showLoaded()
                },{
                    /**
                     * 所有请求完成后，页码加1
                     */
                    showLoaded()
                })


        addSubscription(disposable)

    }

    fun getOrganizationList()
    {
        checkViewAttached()

        val map = HashMap<String,String>()
                .apply {
                    put("page",page.toString()) }

        // Fetches the organization page at the current counter for paging.
        val disposable= mModel.loadOrganization(map)
                .compose(RxUtils.resultHandler())
                .subscribe({ response ->

                    page+=1
                    // The counter is advanced only on success, so after an error the same page is
                    // requested again.
                    mView?.setOrganizationList(response.dataX)

                },{ e ->
                    errorHandler(e)
                })

        addSubscription(disposable)
    }
}
