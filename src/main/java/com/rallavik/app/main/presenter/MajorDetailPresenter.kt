/*
 * Loads a major's detail and its first news page at the same time and merges both into one
 * MajorDetail for the view. Later news pages come from getLoadMoreNewsList, which shares the same
 * page counter. The favorite state is kept locally in collectState. setCollectState fills it from
 * the server value, where 1 means favorited, and changeCollectState reads it to choose between add
 * and cancel. collectState changes only after the server confirms a request.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.MajorDetail
import com.rallavik.app.main.entity.MajorDetailEntity
import com.rallavik.app.main.entity.MajorNewsEntity
import com.rallavik.app.main.model.gaokao.MajorDetailModel
import com.rallavik.app.main.model.gaokao.UniversityDetailModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MajorDetailPresenter : BasePresenter<GaoKaoContract.IMajorDetailView>() {

    private var collectState: Boolean = false;

    private val mModel by lazy { MajorDetailModel() }

    private val collegeDetailModel by lazy { UniversityDetailModel() }

    private var page = 1

    fun getMajorDetailData(majorId: Int) {
        checkViewAttached()

        // Each response fills one field of this object, and the object goes to the view only when
        // the stream completes.
        val majorDetailBean = MajorDetail()

        val map = HashMap<String, String>()
        map["specialty_id"] = majorId.toString()
        // The page is not reset here, so calling this again after a load-more requests whatever
        // page the counter has reached.
        map["page"] = page.toString()

        // mergeDelayError subscribes to both sources at once and passes on each result as it
        // arrives. An error from one source is held until the other finishes, and then onError
        // runs instead of onComplete. So if either request fails, setMajorDetailData is never
        // called.
        val subscription = Observable.mergeDelayError(mModel.loadMajorDetailData(majorId),
                mModel.loadMajorNewsList(map)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .doFinally { mView?.hideLoadingView() }
                .subscribe({
                    // The merged stream carries both kinds of result, so each item is sorted by
                    // its type.
                    when (it) {
                        is MajorDetailEntity -> {
                            majorDetailBean.majorDetail = it.data
                        }
                        is MajorNewsEntity -> {
                            majorDetailBean.majorNews = it.data
                        }
                    }
                }, {
                    errorHandler(it)
                }, {
                    // The page moves forward only when both requests succeed, so the first
                    // load-more after page 1 asks for page 2.
                    page++
                    mView?.setMajorDetailData(majorDetailBean)
                })
        addSubscription(subscription)
    }

    fun getLoadMoreNewsList(majorId: Int) {
        checkViewAttached()

        val map = HashMap<String, String>()
        map["specialty_id"] = majorId.toString()
        map["page"] = page.toString()

        val disposable = mModel.loadMajorNewsList(map)
                .compose(RxUtils.resultHandler())
                .subscribe({
                    // Incremented only on success, so a failed load-more asks for the same page
                    // again.
                    page++
                    mView?.setMajorNewsMoreList(it.data)
                }, {
                    mView?.setMajorNewsMoreFail()
                    errorHandler(it)
                })
        addSubscription(disposable)
    }

    /**
     * 添加收藏状态
     * @param collectId
     */
    fun requestAddCollectState(collectId: String) {
        checkViewAttached()
        val disposable = collegeDetailModel.addCollect("specialty", collectId).
                compose(RxUtils.resultHandler())
                .subscribe({
                    // Recording the new state makes the next changeCollectState call send a cancel
                    // request.
                    collectState = true
                    mView?.setAddCollectState()
                }, {
                    errorHandler(it)
                })
        addSubscription(disposable)
    }

    /**
     * 取消收藏状态
     */
    fun requestCancelCollectState(collectId: String) {
        checkViewAttached()
        val disposable = collegeDetailModel.cancelCollect("specialty", collectId)
                .compose(RxUtils.resultHandler())
                .subscribe({
                    collectState = false
                    mView?.setCancelCollectState()
                }, {
                    errorHandler(it)
                })
        addSubscription(disposable)
    }

    /**
     * 设置收藏状态和 icon
     */
    fun setCollectState(state: Int) {
        // Only the value 1 counts as favorited; 0 or any other value shows the not-favorited icon.
        collectState = state == 1
        if (collectState)
            mView?.setAddCollectState()
        else
            mView?.setCancelCollectState()
    }

    fun changeCollectState(collectId: String) {
        // The choice uses the local flag, which changes only after the server confirms. Until the
        // first request returns, another tap sends the same kind of request again.
        if (collectState) {
            requestCancelCollectState(collectId)
        } else {
            requestAddCollectState(collectId)
        }
    }

}
