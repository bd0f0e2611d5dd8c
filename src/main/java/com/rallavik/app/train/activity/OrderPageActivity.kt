/*
 * Runs the checkout screen for one of two purchases, a specialist consultation or a course, chosen
 * by the ORDER_PAY_TYPE extra that the companion startActivity overloads write. initView reads
 * that extra, pulls the matching bean and hands it to the presenter together with the
 * "score_exchange_rate" key. The presenter is built with this activity, and the IOrderPageView
 * overrides below fill the page, toggle the discount and payment checkboxes and report payment
 * results. Platform and merchant coupon dialogs are created on the first coupon list that arrives
 * and are reused after that. Each success callback shows a toast and closes the screen.
 */
package com.rallavik.app.train.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.entity.event.PaySuccessToWechatEvent
import com.rallavik.app.common.network.ErrorStatus
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.widget.HotLimitView
import com.rallavik.app.common.widget.MoneyTextView
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.train.R
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.dialog.SelectDiscountDialog
import com.rallavik.app.train.presenter.OrderPagePresenter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderPageActivity : BaseMvpActivity<OrderPagePresenter>(),TrainContract.IOrderPageView{
    private val TAG = "OrderPageActivity"
    /**
     * Set only in initView on the specialist path; the course path keeps its bean in courseData
     * instead.
     */
    private var specialistData : SpecialistBean? = null
    /**
     * Filled by setCourseOrderInfo; both coupon dialogs' loadMore callbacks do nothing while it is
     * still null.
     */
    private var courseData : CourseBean? = null
    /**
     * createPresenter returns this same lazy instance, so the base activity and this class share
     * one presenter.
     */
    private val mPresenter by lazy {
        OrderPagePresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_order_page
    }

    override fun createPresenter(): OrderPagePresenter {
        return mPresenter
    }

    /**
     * Holds either COURSE_DATA or SPECIALIST_DATA, because the companion writes the bean's own
     * extra key as the type.
     */
    private var orderPayType:String = ""
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<MyToolBar>(R.id.toolbar_order_page).apply {
            ivBack.setOnClickListener {
                finish()
            }
        }

        orderPayType = intent.getStringExtra(ORDER_PAY_TYPE)
        // The type string doubles as the key of the bean extra; any other value matches no branch,
        // so no discount-rate request is made and the page gets no order data.
        when(orderPayType){
            SPECIALIST_DATA -> {
                specialistData = intent.getSerializableExtra(SPECIALIST_DATA) as SpecialistBean
                specialistData?.let {
                    mPresenter.getDiscountRate("score_exchange_rate",it)
                }
            }

            COURSE_DATA -> {
                val course = intent.getSerializableExtra(COURSE_DATA) as CourseBean
                mPresenter.getDiscountRate("score_exchange_rate",course)
            }
        }

        // These rows only forward taps; checkbox states change later through
        // setSelectScoreDiscount, setWechatPayType and setAliPayType.
        findViewById<LinearLayout>(R.id.ll_order_score_discount).setOnClickListener {
            mPresenter.setSelectScoreDiscount()
        }

        findViewById<LinearLayout>(R.id.ll_order_wechat_pay).setOnClickListener {
            mPresenter.setSelectWechatPay()
        }

        findViewById<LinearLayout>(R.id.ll_order_alipay).setOnClickListener {
            mPresenter.setSelectAliPay()
        }
    }

    override fun showLoadingView() {
        findViewById<MultipleStatusView>(R.id.status_view_order_page).showLoading()
    }

    override fun hideLoadingView() {
        // Switches to content only if another state is showing, so repeated calls don't redraw the
        // status view.
        if (findViewById<MultipleStatusView>(R.id.status_view_order_page).viewStatus != MultipleStatusView.STATUS_CONTENT){
            findViewById<MultipleStatusView>(R.id.status_view_order_page).showContent()
        }
    }

    /**
     * The base handling runs first, then the error or no-network view replaces the page only while
     * content has not yet been shown; after that, a failed request leaves the visible order
     * untouched.
     */
    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
        if (findViewById<MultipleStatusView>(R.id.status_view_order_page).viewStatus != MultipleStatusView.STATUS_CONTENT){
            if (code == ErrorStatus.NETWORK_ERROR){
                findViewById<MultipleStatusView>(R.id.status_view_order_page).showNoNetwork()
            }else{
                findViewById<MultipleStatusView>(R.id.status_view_order_page).showError()
            }
        }
    }

    /**
     * Fills the shared header views from the specialist bean and hides both coupon rows. The
     * commit button is bound to this specialist's id each time this runs.
     */
    override fun setSpecialistConsultOrderInfo(specialistBean: SpecialistBean) {
        GlideUtil.loadImageCenterCrop(this, specialistBean.avatar,findViewById<ImageView>(R.id.iv_specialist_head))
        findViewById<TextView>(R.id.tv_specialist_name).apply {
            text = specialistBean.name
        }

        findViewById<TextView>(R.id.tv_specialist_title).apply {
            text = specialistBean.title
        }

        findViewById<HotLimitView>(R.id.view_hot_limit_detail).apply {
            setLimit(specialistBean.view_count)
        }

        findViewById<MoneyTextView>(R.id.tv_specialist_money).apply {
            text = specialistBean.price.toString()
        }

        findViewById<LinearLayout>(R.id.ll_platform_order_coupon_discount).apply {
            visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.ll_merchant_order_coupon_discount).apply {
            visibility = View.GONE
        }

        findViewById<Button>(R.id.btn_order_page_commit).setOnClickListener {
            mPresenter.commitSpecialistConsultOrder(specialistBean.id)
        }
    }

    /**
     * courseData must be stored before any coupon dialog exists, because dialog paging reloads
     * from it. The header reuses the specialist views, and the hot-limit view is hidden.
     */
    override fun setCourseOrderInfo(courseBean: CourseBean) {
        courseData = courseBean
        GlideUtil.loadImageCenterCrop(this, courseBean.video_img,findViewById<ImageView>(R.id.iv_specialist_head))

        findViewById<TextView>(R.id.tv_specialist_name).apply {
            text = courseBean.title
        }

        findViewById<MoneyTextView>(R.id.tv_specialist_money).apply {
            text = courseBean.price
        }

        findViewById<HotLimitView>(R.id.view_hot_limit_detail).visibility = View.GONE

        // The first tap requests the platform coupon list (flag true) and the dialog appears when
        // that list arrives. Later taps only re-show the existing dialog without a new request.
        findViewById<LinearLayout>(R.id.ll_platform_order_coupon_discount).setOnClickListener {
            if (checkPlatformCouponDialog()){
                mPresenter.getCouponList(courseBean,true)
            }else{
                if (!selectCouponDialog?.isShowing!!){
                    selectCouponDialog?.show()
                }
            }
        }

        // Same as the platform row but passes false, so the list arrives in
        // setShowMerchantCouponListDialog.
        findViewById<LinearLayout>(R.id.ll_merchant_order_coupon_discount).setOnClickListener {
            if (checkMerchantCouponDialog()){
                mPresenter.getCouponList(courseBean,false)
            }else{
                if (!selectMerchantDialog?.isShowing!!){
                    selectMerchantDialog?.show()
                }
            }
        }

        findViewById<Button>(R.id.btn_order_page_commit).setOnClickListener {
            mPresenter.commitCourseOrder(courseBean.id)
        }

    }

    /**
     * 检查是否已有Dialog
     * @return true：没有Dialog（没有请求过数据）；false：已经有Dialog（已经请求过数据）
     */
    private var selectCouponDialog : SelectDiscountDialog? = null
    /**
     * True while no platform dialog exists, which means no platform coupon list has arrived yet.
     */
    private fun checkPlatformCouponDialog() :Boolean{
        return selectCouponDialog == null
    }

    private var selectMerchantDialog : SelectDiscountDialog? = null
    /**
     * True while no merchant dialog exists, which means no merchant coupon list has arrived yet.
     */
    private fun checkMerchantCouponDialog() :Boolean{
        return selectMerchantDialog == null
    }

    /**
     * Handles both the first page and later pages: loadMore calls getCouponList again, and that
     * result comes back here and is passed to setCouponData on the same dialog.
     */
    override fun setShowPlatformCouponListDialog(couponList: List<CouponsBean>) {
        if (selectCouponDialog == null){
            selectCouponDialog = SelectDiscountDialog(this)
            selectCouponDialog!!.setItemClickListener(object : SelectDiscountDialog.IItemClickListener{
                override fun itemClick(couponsBean: CouponsBean) {
                    // The row label changes at once, and the presenter gets the coupon price and
                    // its id as a string.
                    findViewById<TextView>(R.id.tv_platform_order_coupon).text = "已优惠￥${couponsBean.price}"
                    mPresenter.setPlatformCoupon(couponsBean.price,couponsBean.id.toString())
                }

                override fun itemClickNoCoupon() {
                    findViewById<TextView>(R.id.tv_platform_order_coupon).text = "不使用优惠劵"
                    // Empty price and id strings tell the presenter that no platform coupon
                    // applies.
                    mPresenter.setPlatformCoupon("","")
                }

                override fun loadMore() {
                    courseData?.let {
                        mPresenter.getCouponList(it,true)
                    }
                }

            })
        }
        // The dialog is shown before its data is set, so a first list fills an already visible
        // dialog.
        if (!selectCouponDialog?.isShowing!!){
            selectCouponDialog?.show()
        }
        selectCouponDialog!!.setCouponData(couponList)
    }

    override fun setShowMerchantCouponListDialog(couponList: List<CouponsBean>) {
        if (selectMerchantDialog == null){
            selectMerchantDialog = SelectDiscountDialog(this)
            selectMerchantDialog!!.setItemClickListener(object : SelectDiscountDialog.IItemClickListener{
                override fun itemClick(couponsBean: CouponsBean) {
                    // Only the presenter is told here; the merchant row label is updated through
                    // setSelectMerchantCouponDiscount.
                    mPresenter.setMerchantCoupon(couponsBean.price,couponsBean.id.toString())
                }

                override fun itemClickNoCoupon() {
                    // Empty strings mark "no merchant coupon", the same convention as the platform
                    // dialog.
                    mPresenter.setMerchantCoupon("","")
                }

                override fun loadMore() {
                    courseData?.let {
                        mPresenter.getCouponList(it,false)
                    }
                }

            })
        }
        if (!selectMerchantDialog?.isShowing!!){
            selectMerchantDialog?.show()
        }
        selectMerchantDialog!!.setCouponData(couponList)
    }

    /**
     * Forwards the failure to the platform dialog only; the call does nothing while that dialog is
     * null.
     */
    override fun setCouponLoadMoreFail() {
        selectCouponDialog?.setCouponListLoadMoreFail()
    }

    override fun setScoreDiscountMoney(money: String) {
        findViewById<CheckBox>(R.id.cb_score_discount).apply {
            text = "可抵扣￥$money"
        }
    }

    /**
     * The same amount goes to both the payable and total labels, so "12.50" shows as "￥12.50" in
     * both places.
     */
    override fun setRealPayMoneyText(money: String) {
        findViewById<TextView>(R.id.tv_order_page_real_pay_money).apply {
            text = "￥$money"
        }

        findViewById<TextView>(R.id.tv_total_pay_money).apply {
            text = "￥$money"
        }
    }

    /**
     * Both boxes are set explicitly, which keeps WeChat and Alipay mutually exclusive on screen.
     */
    override fun setWechatPayType() {
        findViewById<CheckBox>(R.id.cb_wechat_pay).apply {
            isChecked = true
        }

        findViewById<CheckBox>(R.id.cb_alipay).apply {
            isChecked = false
        }
    }

    override fun setAliPayType() {
        findViewById<CheckBox>(R.id.cb_wechat_pay).apply {
            isChecked = false
        }

        findViewById<CheckBox>(R.id.cb_alipay).apply {
            isChecked = true
        }
    }

    /**
     * couponDiscountString is shown only when isSelect is true; otherwise the fixed "no discount"
     * text replaces it.
     */
    override fun setSelectPlatformCouponDiscount(isSelect: Boolean, couponDiscountString: String) {
        if (isSelect){
            findViewById<TextView>(R.id.tv_platform_order_coupon).text = "已优惠￥$couponDiscountString"
        }else{
            findViewById<TextView>(R.id.tv_platform_order_coupon).text = "不使用优惠"
        }
    }

    /**
     * Same labelling rule as the platform row, applied to the merchant coupon text view.
     */
    override fun setSelectMerchantCouponDiscount(isSelect: Boolean, couponDiscountString: String) {
        if (isSelect){
            findViewById<TextView>(R.id.tv_merchant_order_coupon).text = "已优惠￥$couponDiscountString"
        }else{
            findViewById<TextView>(R.id.tv_merchant_order_coupon).text = "不使用优惠"
        }
    }

    /**
     * The box is checked only by this call; the row's click goes to the presenter first.
     */
    override fun setSelectScoreDiscount(isSelect: Boolean) {
        findViewById<CheckBox>(R.id.cb_score_discount).apply {
            isChecked = isSelect
        }
    }

    override fun setScoreEmptyTip() {
        CommonUtils.toast(this,"您的积分为0")
    }

    /**
     * This callback, setUseDiscountSuccess and setWechatPaySuccess all show a toast and then
     * finish, so no further view updates follow a successful payment.
     */
    override fun setAliPaySuccess() {
        CommonUtils.toast(this,"支付成功")
        finish()
    }

    override fun setUseDiscountSuccess() {
        CommonUtils.toast(this,"抵扣支付成功")
        finish()
    }

    override fun setWechatPaySuccess() {
        CommonUtils.toast(this,"支付成功")
        finish()
    }

    /**
     * Shows the message from the failed payment and keeps the page open for another attempt.
     */
    override fun setAliPayFail(msg: String) {
        CommonUtils.toast(this,msg)
    }

    /**
     * Runs on the main thread when a PaySuccessToWechatEvent is delivered, and asks the presenter
     * to fetch the user info again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payState(event : PaySuccessToWechatEvent){
        mPresenter.getUserInfo()
    }

    companion object{
        /**
         * Writes COURSE_DATA as both the bean key and the type, which selects the course branch in
         * initView.
         */
        fun startActivity(context: Context,courseBean: CourseBean){
            context.startActivity(Intent(context,OrderPageActivity::class.java).apply {
                putExtra(COURSE_DATA,courseBean)
                putExtra(ORDER_PAY_TYPE,COURSE_DATA)
            })
        }

        /**
         * Writes SPECIALIST_DATA as both the bean key and the type, which selects the specialist
         * branch in initView.
         */
        fun startActivity(context: Context,specialistData: SpecialistBean){
            context.startActivity(Intent(context,OrderPageActivity::class.java).apply {
                putExtra(SPECIALIST_DATA,specialistData)
                putExtra(ORDER_PAY_TYPE,SPECIALIST_DATA)
            })
        }

        /**
         * Intent key for the type string; the two keys below serve as both bean keys and type
         * values.
         */
        const val ORDER_PAY_TYPE = "ORDER_PAY_TYPE"

        const val COURSE_DATA = "COURSE_DATA"

        const val SPECIALIST_DATA = "SPECIALIST_DATA"
    }
}
