/*
 * Shows the user's points screen: today's check-in state with a row of streak icons, a sign-in
 * button, and a paged list of score records that can be filtered by a date range. On start,
 * getData merges the check-in status request and the first list page into one stream. It tells the
 * results apart by type, sending CheckInEntity to setScoreData and everything else to
 * setScoreListData. Load-more, date filtering and the refresh after a check-in all go through
 * getScoreList, which shares the page counter and the startDate and endDate fields with the
 * load-more listener and the date picker. checkIn adds the awarded points to the locally stored
 * user info, posts a sticky event, updates the streak labels and reloads page 1.
 */
package com.rallavik.app.usercenter.activity

import android.animation.AnimatorInflater
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager

import com.borax12.materialdaterangepicker.date.DatePickerDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.usercenter.CheckInEntity
import com.rallavik.app.common.entity.usercenter.ScoreEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.common.widget.AppBarStateChangeListener
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.adapter.ScoreAdapter
import com.rallavik.app.usercenter.dialogs.SignSuccessDialog
import com.rallavik.app.usercenter.event.UserEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_score.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class ScoreActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra read in initData. When true, setScoreData calls checkIn automatically
         * unless the server reports that today's check-in is already done.
         */
        const val IS_NEED_SIGN = "IS_NEED_SIGN"
        //是否需要立即签到
        fun start(context: Context,isNeedSign: Boolean=false) {
            context.startActivity<ScoreActivity>(IS_NEED_SIGN to isNeedSign)
        }
    }

    /**
     * Copied from the server's has_check_in flag in setScoreData. While it is true, tapping tvSign
     * does nothing.
     */
    private var isCheckedIn = false
    private var isNeedSign: Boolean = false
    /**
     * Streak length taken from the server. It is incremented locally after a successful checkIn so
     * the labels and icons update without another status request.
     */
    private var signCount: Int = 0
    /**
     * The first page is 1. Page 1 means a fresh load that clears the list; later values append. A
     * failed later-page request decrements it so the next load-more asks for the same page again.
     */
    private var page: Int = 1
    /**
     * This is the adapter's backing list. setScoreListData clears it directly and appends through
     * addData.
     */
    private val scoreList = ArrayList<ScoreEntity.DataBean>()
    private val scoreAdapter = ScoreAdapter(scoreList)
    /**
     * An empty string means no filter. getScoreList sends the range only when both dates are set.
     */
    var startDate = ""
    var endDate = ""

    override fun setLayoutId(): Int = R.layout.activity_score

    override fun initView(savedInstanceState: Bundle?) {
        initData()
        listener()
    }

    private fun initData() {
        isNeedSign = intent.getBooleanExtra(IS_NEED_SIGN, false)
        rvScore.layoutManager = LinearLayoutManager(this)
        rvScore.adapter = scoreAdapter
        // page is incremented before the request. On failure, the error branch of getScoreList
        // rolls it back.
        scoreAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            page++
            getScoreList()
        }, rvScore)
        getData()
    }

    private fun listener() {
        tvTitleRight.setOnClickListener { startActivity<ScoreRuleActivity>() }
        tv_rule.setOnClickListener { startActivity<ScoreRuleActivity>() }
        ivScoreBack.setOnClickListener { finish() }
        iv_back.setOnClickListener { finish() }
        tvSign.setOnClickListener {
            if (!isCheckedIn) {
                checkIn()
            }
        }

        clSelect.setOnClickListener {
            val calendar = Calendar.getInstance()
            // The picker opens on today's date. The listener receives both ends of the chosen
            // range.
            DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { _, y, m, d, y_end, m_end, d_end ->
                startDate = "$y-${m+1}-${d}"
                endDate = "$y_end-${m_end+1}-$d_end"
                tvDate.text = "$startDate-$endDate"
                // A new range restarts at page 1, so setScoreListData replaces the list instead of
                // appending to it.
                page = 1
                getScoreList()
            },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ).show(fragmentManager, "Datepickerdialog")
        }

        // Restyles the toolbar by app bar state. Expanded gives white text, a transparent toolbar
        // and a translucent status bar. Collapsed only installs the elevation animator. Any other
        // state gives dark text, a white toolbar, zero elevation and an opaque status bar.
        appbarScore.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, offset: Int, state: State?) {
                if (state == State.EXPANDED) {
                    tvTitle.setTextColor(ContextCompat.getColor(this@ScoreActivity, R.color.white))
                    tvTitleRight.setTextColor(ContextCompat.getColor(this@ScoreActivity, R.color.white))
                    ivScoreBack.setImageResource(R.mipmap.icon_back_white)
                    toolbarMoney.setBackgroundColor(0)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (window != null) {
                            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        }
                    }
                } else if (state == State.COLLAPSED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        appbarScore.stateListAnimator = AnimatorInflater.loadStateListAnimator(this@ScoreActivity,
                                R.animator.appbar_elevation)
                    }
                } else {
                    tvTitle.setTextColor(ContextCompat.getColor(this@ScoreActivity, R.color.color_4C4B4B))
                    tvTitleRight.setTextColor(ContextCompat.getColor(this@ScoreActivity, R.color.color_4C4B4B))
                    ivScoreBack.setImageResource(R.mipmap.ic_back)
                    toolbarMoney.setBackgroundColor(ContextCompat.getColor(this@ScoreActivity, R.color.white))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        appbarScore.elevation = 0f
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (window != null) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        }
                    }
                }
            }
        })
    }

    /**
     * Initial load. The llTopLayout placeholder shows until the first result arrives, then the app
     * bar replaces it. Only the page number is sent here, so no date filter applies.
     */
    private fun getData() {
        llTopLayout.visibility = View.VISIBLE
        appbarScore.visibility = View.GONE
        statusView.showLoading()
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        val checkInStatus = RetrofitHelper.getUserCenterApi().getCheckInStatus()
        val checkInList = RetrofitHelper.getUserCenterApi().getCheckInList(params)

        // merge emits both responses in whichever order they finish, and each one passes through
        // the same consumer. An error from either source ends the whole stream and shows the error
        // state.
        Observable.merge(checkInStatus,checkInList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(Consumer {
                    if(page == 1){
                        statusView.showContent()
                    }else{
                        hideLoading()
                    }
                    llTopLayout.visibility = View.GONE
                    appbarScore.visibility = View.VISIBLE
                    // The cast would throw for any third response type added to the merge.
                    if(it is CheckInEntity){
                        setScoreData(it.data)
                    }else{
                        setScoreListData(it as ScoreEntity)
                    }
                }, Consumer {
                    statusView.showError()
                    CommonUtils.toast(this, it.message)
                })
    }

    /**
     * Fetches one page, adding the date range when set. Only page 1 shows the blocking loader.
     * Global error handling is applied before the subscriber sees an error.
     */
    internal fun getScoreList() {
        if(page == 1){
            showLoading()
        }
        val params = HashMap<String, String>()
        params["page"] = page.toString()

        if (startDate.isNotEmpty() && endDate.isNotEmpty()){
            params["start"] = startDate
            params["end"] = endDate
        }
        RetrofitHelper.getUserCenterApi().getCheckInList(params)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if(page == 1){
                        hideLoading()
                        statusView.showContent()
                    }
                    setScoreListData(it)
                }, Consumer {
                    // A failed first page only hides the loader. A failed later page restores the
                    // counter and marks load-more as failed so the adapter can retry.
                    if(page == 1){
                        hideLoading()
                    } else {
                        page--
                        scoreAdapter.loadMoreFail()
                    }
                    CommonUtils.toast(this, it.message)
                })
    }

    private fun setScoreData(data: CheckInEntity.DataBean) {
        // The score shown is read from locally stored user info, not from the check-in response.
        val userInfo = UserUtils.getUserInfo()
        tvScore.text = userInfo.score.toString()
        tvCheckInMonth.text = data.current_day
        tvCheckInDay.text = "连续签到${data.count}天"

        setCheckInDayCount(data.count)
        signCount = data.count
        isCheckedIn = data.isHas_check_in
        if (data.isHas_check_in) {
            tvSign.setBackgroundResource(R.drawable.shape_checked_in)
            tvSign.text = "已签到"
        } else {
            tvSign.setBackgroundResource(R.drawable.shape_uncheck_in)
            tvSign.text = "签到"
        }
        // Auto check-in happens only when the extra asked for it and the server says it is not
        // done yet.
        if (isNeedSign && !isCheckedIn) {
            checkIn()
        }
    }

    private fun setScoreListData(scoreEntity: ScoreEntity) {
        val data = scoreEntity.data
        // Only page 1 clears. The adapter is notified before addData appends the new items.
        if (page == 1) {
            scoreList.clear()
            scoreAdapter.notifyDataSetChanged()
        }
        scoreAdapter.addData(data)

        // The empty check covers the whole list after the append, so an empty later page ends
        // paging instead of showing the empty state. Fewer than 15 new items means no more pages:
        // 15 keeps load-more open, while 7 ends it.
        if (scoreList.isEmpty()) {
            statusView.showEmpty()
        } else if (data.size < 15) {
            scoreAdapter.loadMoreEnd()
        } else {
            scoreAdapter.loadMoreComplete()
        }
    }

    /**
     * Marks the first min(count, 5) icons as checked. Count 0 changes nothing and count 8 marks
     * all five. Icons are never reset to unchecked here.
     */
    private fun setCheckInDayCount(count: Int) {
        when (count) {
            0 -> {
            }
            1 -> {
                ivCheckIn1.setImageResource(R.mipmap.check_in)
            }
            2 -> {
                ivCheckIn1.setImageResource(R.mipmap.check_in)
                ivCheckIn2.setImageResource(R.mipmap.check_in)
            }
            3 -> {
                ivCheckIn1.setImageResource(R.mipmap.check_in)
                ivCheckIn2.setImageResource(R.mipmap.check_in)
                ivCheckIn3.setImageResource(R.mipmap.check_in)
            }
            4 -> {
                ivCheckIn1.setImageResource(R.mipmap.check_in)
                ivCheckIn2.setImageResource(R.mipmap.check_in)
                ivCheckIn3.setImageResource(R.mipmap.check_in)
                ivCheckIn4.setImageResource(R.mipmap.check_in)
            }
            else -> {
                ivCheckIn1.setImageResource(R.mipmap.check_in)
                ivCheckIn2.setImageResource(R.mipmap.check_in)
                ivCheckIn3.setImageResource(R.mipmap.check_in)
                ivCheckIn4.setImageResource(R.mipmap.check_in)
                ivCheckIn5.setImageResource(R.mipmap.check_in)
            }
        }
    }

    /**
     * Runs from the sign button or from setScoreData. On success it updates the stored score,
     * refreshes the header and reloads page 1 so the new record appears, keeping any date filter.
     * On failure it only hides the loader and shows the message.
     */
    private fun checkIn() {
        showLoading()
        RetrofitHelper.getUserCenterApi().checkIn()
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    hideLoading()
                    val userInfo = UserUtils.getUserInfo()
                    // The awarded points are added to the stored total. For example, a stored
                    // score of 120 with score_add 5 becomes 125, which is then saved and
                    // displayed.
                    userInfo.score = it.data.score_add + userInfo.score
                    userInfo.save()
                    // The event is sticky, so subscribers that register after this post still
                    // receive it.
                    EventBus.getDefault().postSticky(UserEvent.UserInfoChangeEvent())
                    SignSuccessDialog(this, it.data.score_add).show()
                    signCount++
                    tvScore.text = userInfo.score.toString()
                    tvSign.setBackgroundResource(R.drawable.shape_checked_in)
                    tvSign.text = "已签到"
                    tvCheckInDay.text = "连续签到${signCount}天"
                    setCheckInDayCount(signCount)
                    page = 1
                    getScoreList()
                }, Consumer {
                    hideLoading()
                    CommonUtils.toast(this, it.message)
                })
    }
}
