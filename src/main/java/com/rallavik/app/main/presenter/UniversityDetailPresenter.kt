/*
 * Fetches a college's detail and banner data as two concurrent requests and merges them into one
 * CollegeDetail for the view. It also keeps a local favorite flag in step with add and cancel
 * requests. The merged stream runs on the io scheduler, delivers on the main thread, and hides the
 * loading view however it ends. The flag is seeded by setCollectState and flips only after the
 * server confirms a request.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BaseEntity
import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegeDetail
import com.rallavik.app.main.entity.CollegeDetailBanner
import com.rallavik.app.main.entity.CollegeDetailEntity
import com.rallavik.app.main.model.gaokao.UniversityDetailModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UniversityDetailPresenter : BasePresenter<GaoKaoContract.IUniversityDetailView>() {

    private val mModel: UniversityDetailModel by lazy { UniversityDetailModel() }

    /**
     * This flag decides whether changeCollectState sends a cancel or an add request.
     */
    private var collectState = false

    fun getCollegeDetailData(id: Int) {
        checkViewAttached()
        mView?.showLoadingView()
        // Both emissions of the merge share this object, and each response fills only its own
        // field.
        val collegeDetailBean = CollegeDetail()
        val disposable = Observable.merge(
            mModel.loadCollegeDetailData(id),
            mModel.loadCollegeDetailVideoData(id)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())//请求完成
            .doFinally { mView?.hideLoadingView() }
            .subscribe({ entity: BaseEntity ->
                // 详情和轮播图分别返回，各自填充 collegeDetailBean 的对应部分
                if (entity is CollegeDetailEntity) {
                    // A response with a nonzero code is skipped, leaving its field as constructed,
                    // but the result is still delivered on completion.
                    if (entity.code == 0) {
                        collegeDetailBean.collegeDetailBean = entity.data
                    }
                } else if (entity is CollegeDetailBanner) {
                    if (entity.code == 0) {
                        collegeDetailBean.bannerList = entity.data
                    }
                }
            }, { e: Throwable ->
                mView?.setLoadDetailFail()
                // An error from either source ends the merged stream, so the completion callback
                // never runs.
                errorHandler(e)
            }, {
                // This runs only after both sources have completed.
                mView?.setUniversityDetailData(collegeDetailBean)
            })
        addSubscription(disposable)
    }

    fun requestAddCollectState(collectId: String) {
        checkViewAttached()
        val disposable = mModel.addCollect("college", collectId)
            .compose(RxUtils.resultHandler())
            .subscribe({ entity: EmptyEntity ->
                collectState = true
                mView?.setAddCollectState()
            }, { e: Throwable ->
                errorHandler(e)
            })
        addSubscription(disposable)
    }

    fun requestCancelCollectState(collectId: String) {
        checkViewAttached()
        val disposable = mModel.cancelCollect("college", collectId)
            .compose(RxUtils.resultHandler())
            .subscribe({ entity: EmptyEntity ->
                collectState = false
                mView?.setCancelCollectState()
            }, { e: Throwable ->
                errorHandler(e)
            })
        addSubscription(disposable)
    }

    fun setCollectState(state: Int) {
        // Only 1 counts as collected, and any other value clears the flag.
        collectState = state == 1
        if (collectState) {
            mView?.setAddCollectState()
        } else {
            mView?.setCancelCollectState()
        }
    }

    fun changeCollectState(collectId: String) {
        if (collectState) {
            requestCancelCollectState(collectId)
        } else {
            requestAddCollectState(collectId)
        }
    }
}
