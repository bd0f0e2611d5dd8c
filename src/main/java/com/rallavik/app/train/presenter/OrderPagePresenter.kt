/*
 * Runs the order page for a specialist consultation or a course, from loading the price and
 * discount rate through payment to refreshing the user's profile. The getDiscountRate overloads
 * store the total price and rate, then the score and coupon setters update shared fields that
 * getRealPayMoneyText subtracts from that total. A commit method sends the chosen pay method,
 * score and coupon ids, then hands the returned data to the WeChat SDK or an Alipay background
 * thread, or goes straight to getUserInfo. Alipay results come back through the handler, and
 * getUserInfo picks the success callback from payType and the three discount flags.
 */
package com.rallavik.app.train.presenter

import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.util.Log

import com.alipay.sdk.app.PayTask
import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.PayData
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.entity.event.PaySuccessEvent
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.common.utils.PayResult
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.model.OrderPageModel
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.math.BigDecimal
import java.util.HashMap

import org.greenrobot.eventbus.EventBus

class OrderPagePresenter(
    val activity: FragmentActivity
) : BasePresenter<TrainContract.IOrderPageView>() {

    private val TAG = "OrderPagePresenter"

    /**
     * Built with the default Looper binding, so messages run on the thread that constructed the
     * presenter. Only what 0, sent by startAliPay, is handled. Returning false lets
     * Handler.handleMessage run as well.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            0 -> {
                val payResult = msg.obj as Map<String, String>
                val result = PayResult(payResult).resultStatus
                // Any status other than "9000", including cancellation, is treated as failure.
                if ("9000"== result) {
                    //支付成功
                    Log.e("order","zfb支付成功")
                    getUserInfo()
                } else {
                    //支付失败
                    Log.e("order","zfb支付失败")
                    mView?.setAliPayFail("支付失败")
                }
            }
        }
        return@Callback false
    })

    /**
     * Created on first use, so a presenter that never loads data never builds the model.
     */
    private val mModel by lazy {
        OrderPageModel()
    }

    /**
     * Score-to-money factor, set only after loadDiscountRate succeeds. Until then it is 0, so
     * every score discount computes to 0.
     */
    private var discountRate = 0f
    private var totalPayMoney = 0f//原价格总额
    private var scoreDiscountMoney = 0f//积分抵用金额
    private var discountScore = 0 //积分抵用分数
    private var platformCouponDiscountMoney = 0f//平台优惠券抵用金额
    private var merchantCouponDiscountMoney = 0f//商户优惠券抵用金额
    /**
     * Recomputed from scratch on each getRealPayMoneyText call and never read elsewhere in this
     * class.
     */
    private var realPayMoney = 0f//真正的支付金额

    private var mPlatformCouponId = ""
    private var mMerchantCouponId = ""


    private val WEIXIN_PAY = "wechat"
    private val ALIPAY = "ali"
    private val SCORE_DISCOUNT = "SCORE_DISCOUNT"

    private var isSelectScoreDiscount = false
    private var isSelectPlatformCouponDiscount = false
    private var isSelectMerchantCouponDiscount = false

    /**
     * Starts as WeChat. A commit response with an action moves it to SCORE_DISCOUNT until one of
     * the setSelect pay methods runs again.
     */
    private var payType = WEIXIN_PAY

    /**
     * Next page to request for each coupon list, starting at 1. The two counters advance
     * independently.
     */
    private var platformPage = 1
    private var merchantPage = 1

    /**
     * 获取抵用汇率
     */
    fun getDiscountRate(name: String, specialistBean: SpecialistBean) {
        // Stored before the request so later score and coupon calculations use this price even if
        // the rate request fails.
        totalPayMoney = specialistBean.price.toFloat()
        checkViewAttached()
        mView?.showLoadingView()
        val subscription = mModel.loadDiscountRate(name)
            .compose(RxUtils.resultHandler())
            .subscribe({ entity ->
                discountRate = entity.data.value.toFloat()
                mView?.setSpecialistConsultOrderInfo(specialistBean)
                // Must run after discountRate is assigned above, because getScoreDiscountMoney
                // reads it and also sets scoreDiscountMoney and discountScore for later use.
                mView?.setScoreDiscountMoney(getScoreDiscountMoney(mModel.getUserScore(),totalPayMoney))
                mView?.setRealPayMoneyText(getRealPayMoneyText())
                mView?.hideLoadingView()
            }, { e ->
                errorHandler(e)
            })
        addSubscription(subscription)
    }

    /**
     * 获取抵用汇率
     */
    fun getDiscountRate(name: String, courseBean: CourseBean) {
        totalPayMoney = courseBean.price.toFloat()
        checkViewAttached()
        mView?.showLoadingView()
        val subscription = mModel.loadDiscountRate(name)
            .compose(RxUtils.resultHandler())
            .subscribe({ entity ->
                discountRate = entity.data.value.toFloat()

                mView?.setCourseOrderInfo(courseBean)
                mView?.setScoreDiscountMoney(getScoreDiscountMoney(mModel.getUserScore(),totalPayMoney))
                mView?.setRealPayMoneyText(getRealPayMoneyText())

                mView?.hideLoadingView()
            }, { e ->
                errorHandler(e)
            })
        addSubscription(subscription)
    }

    /**
     * 获取该课程的优惠券列表
     */
    fun getCouponList(courseBean: CourseBean, isPlatform: Boolean = false) {
        // With the default isPlatform false, this loads merchant coupons.
        checkViewAttached()
        mView?.showLoadingDialog()
        val map = HashMap<String, String>()
        map["merchant_id"] = courseBean.merchant_id.toString()
        map["course_id"] = courseBean.id.toString()
        if (isPlatform) {
            map["page"] = platformPage.toString()
            map["filter"] = "plateform"
        } else {
            map["page"] = merchantPage.toString()
            map["filter"] = "merchant"
        }
        val subscription = mModel.loadCouponList(map)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({ entity ->
                if (isPlatform) {
                    // The page counter advances only on success, so a failed load asks for the
                    // same page next time.
                    platformPage++
                    mView?.setShowPlatformCouponListDialog(entity.data)
                } else {
                    merchantPage++
                    mView?.setShowMerchantCouponListDialog(entity.data)
                }
            }, { e ->
                errorHandler(e)
                mView?.setCouponLoadMoreFail()
            })
        addSubscription(subscription)
    }

    /**
     * 计算积分抵扣金额
     *
     * 可以为0
     *
     */
    fun getScoreDiscountMoney(score:Int,needPayTotalMoney:Float): String {
        // Score and rate pass through their decimal strings into BigDecimal, so the product uses
        // their printed values. With score 10 and rate 0.5 this gives 5.0.
        scoreDiscountMoney = BigDecimal(score.toString()).multiply(BigDecimal(discountRate.toString())).toFloat()
        // Caps the discount at the price and works out how many points that takes. With 10 points
        // at rate 0.5 against a total of 3.0, the discount becomes 3.0 and discountScore becomes
        // (3.0 / 0.5).toInt() = 6. If the rate and total are both 0, the division gives NaN, which
        // converts to 0.
        if (scoreDiscountMoney >= needPayTotalMoney) {
            //当计算的积分金额大于等于需要支付的钱，说明积分大于需要支付的钱的score，这时选择积分抵扣后，需要支付金额为0
            scoreDiscountMoney = needPayTotalMoney
            //抵用积分分数
            discountScore = (needPayTotalMoney / discountRate).toInt()
        } else {
            //抵用积分分数
            discountScore = score
        }
        return scoreDiscountMoney.toString()
    }


    /**
     * 设置平台优惠券抵用金额和id
     */
    fun setPlatformCoupon(price: String, couponId: String) {
        // An empty price clears the selection. A non-numeric price makes toFloat throw before any
        // field changes.
        if (price.isNotEmpty()) {
            mPlatformCouponId = couponId
            isSelectPlatformCouponDiscount = true
            platformCouponDiscountMoney = price.toFloat()
        } else {
            mPlatformCouponId = ""
            isSelectPlatformCouponDiscount = false
            platformCouponDiscountMoney = 0F
        }
        mView?.setSelectPlatformCouponDiscount(isSelectPlatformCouponDiscount,platformCouponDiscountMoney.toString())
        mView?.setRealPayMoneyText(getRealPayMoneyText())
    }

    /**
     * 设置商户优惠券抵用金额和id
     */
    fun setMerchantCoupon(price: String, couponId: String) {
        if (price.isNotEmpty()) {
            mMerchantCouponId = couponId
            isSelectMerchantCouponDiscount = true
            merchantCouponDiscountMoney = price.toFloat()
        } else {
            mMerchantCouponId = ""
            isSelectMerchantCouponDiscount = false
            merchantCouponDiscountMoney = 0F
        }
        mView?.setSelectMerchantCouponDiscount(isSelectMerchantCouponDiscount,merchantCouponDiscountMoney.toString())
        mView?.setRealPayMoneyText(getRealPayMoneyText())
    }

    /**
     * 获取真正需要支付的钱
     */
    fun getRealPayMoneyText():String {
        // Subtracts the selected discounts in a fixed order (score, platform, merchant), stopping
        // at the first one that takes the total below zero. With total 10, score 3 and platform
        // coupon 8: 10 − 3 = 7, then 7 − 8 = −1, so "0" is returned and the merchant coupon is
        // never applied.
        realPayMoney = totalPayMoney
        if (isSelectScoreDiscount) {
            realPayMoney -= scoreDiscountMoney
            if (realPayMoney < 0) {
                realPayMoney = 0F
                return "0"
            }
        }
        if (isSelectPlatformCouponDiscount) {
            realPayMoney -= platformCouponDiscountMoney
            if (realPayMoney < 0) {
                realPayMoney = 0F
                return "0"
            }
        }
        if (isSelectMerchantCouponDiscount) {
            realPayMoney -= merchantCouponDiscountMoney
            if (realPayMoney < 0) {
                realPayMoney = 0F
                return "0"
            }
        }
        return realPayMoney.toString()
    }

    /**
     * 选择积分抵用
     */
    fun setSelectScoreDiscount() {
        // With zero points the flag is left unchanged and only a tip is shown. Otherwise each call
        // toggles the selection.
        if (mModel.getUserScore() != 0) {
            isSelectScoreDiscount = !isSelectScoreDiscount
            mView?.setRealPayMoneyText(getRealPayMoneyText())
            mView?.setSelectScoreDiscount(isSelectScoreDiscount)
        } else {
            mView?.setScoreEmptyTip()
        }
    }

    /**
     * 选择使用微信支付
     */
    fun setSelectWechatPay() {
        payType = WEIXIN_PAY
        mView?.setWechatPayType()
    }

    fun setSelectAliPay() {
        payType = ALIPAY
        mView?.setAliPayType()
    }

    /**
     * 提交专家咨询订单
     */
    fun commitSpecialistConsultOrder(id: Int) {
        checkViewAttached()

        mView?.showLoadingDialog()

        val map = HashMap<String, String>()
        map["specialist_id"] = id.toString()
        map["pay_method"] = payType
        // discountScore comes from the last getScoreDiscountMoney call, so that call must come
        // before a commit.
        if (isSelectScoreDiscount){
            map["use_score"] = discountScore.toString()
        }
        val subscription = mModel.loadSpecialistConsultOrder(map)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({ entity ->
                if(entity.data.action!=null){
                   payType = SCORE_DISCOUNT
                    getUserInfo()
                    return@subscribe
                }
                // A payType that is neither WeChat nor Alipay starts no payment here.
                if (payType == WEIXIN_PAY) {
                    startWechatPay(entity.data.weacht)
                } else if (payType == ALIPAY) {
                    startAliPay(entity.data.ali)
                }
            }, { e ->
                errorHandler(e)
            })
        addSubscription(subscription)
    }

    /**
     * 提交课程订单
     */
    fun commitCourseOrder(id: Int) {
        checkViewAttached()

        mView?.showLoadingDialog()

        val map = HashMap<String, String>()
        map["course_id"] = id.toString()
        map["pay_method"] = payType
        if (isSelectScoreDiscount){
            map["use_score"] = discountScore.toString()
        }
        // Both coupon ids are sent only when selected and non-empty. The platform coupon goes as
        // user_coupon_id and the merchant coupon as user_coupon_id_second.
        if (isSelectPlatformCouponDiscount&&mPlatformCouponId.isNotEmpty()){
            map["user_coupon_id"] = mPlatformCouponId
        }
        if (isSelectMerchantCouponDiscount&&mMerchantCouponId.isNotEmpty()){
            map["user_coupon_id_second"] = mMerchantCouponId
        }
        val subscription = mModel.loadCourseOrder(map)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({ entity ->
                if(entity.data.action!=null){
                    payType = SCORE_DISCOUNT
                    getUserInfo()
                    return@subscribe
                }
                if (payType == WEIXIN_PAY) {
                    startWechatPay(entity.data.weacht)
                } else if (payType == ALIPAY) {
                    startAliPay(entity.data.ali)
                }
            }, { e ->
                errorHandler(e)
            })
        addSubscription(subscription)
    }


    /**
     * 微信支付
     */
    fun startWechatPay(wechatPayData: PayData.WeChat) {

        // The app id from the order response is registered before sendReq, and the request is
        // built from the same response fields. This method does not receive the payment result.
        val APP_ID = wechatPayData.appid
        val api = WXAPIFactory.createWXAPI(activity, null)
        //将应用的appid注册到微信
        api.registerApp(APP_ID)

        val request = PayReq().also {
            it.appId = APP_ID
            it.partnerId = wechatPayData.partnerid
            it.prepayId = wechatPayData.prepayid
            it.packageValue = wechatPayData.packageX
            it.nonceStr = wechatPayData.noncestr
            it.timeStamp = wechatPayData.timestamp
            it.sign = wechatPayData.sign
        }
        //向微信提交支付请求
        api.sendReq(request)
    }


    /**
     * 支付宝支付
     */
    fun startAliPay(alipaySign: String) {
        // payV2 blocks until Alipay returns, so it runs on a new thread. Its result map goes to
        // the handler's what 0 branch, which reads it as Map<String, String>.
        Thread(Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(alipaySign, true)

            val msg = Message()
            msg.what = 0
            msg.obj = result

            handler.sendMessage(msg)
        }).start()
    }

    /**
     * 已支付成功，更新用户信息
     */
    fun getUserInfo() {
        checkViewAttached()
        // Posted before the profile request, so subscribers are told payment succeeded even if the
        // refresh below fails.
        EventBus.getDefault().post(PaySuccessEvent())
        mView?.showLoadingDialog()
        val subscription = mModel.loadUserInfo()
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({ entity ->
                UserUtils.saveUserInfo(entity.data)

                // The success callback is chosen from payType and from whether any score or coupon
                // discount was selected. SCORE_DISCOUNT always reports a discount success.
                if (payType == ALIPAY){
                    if(isSelectScoreDiscount||isSelectPlatformCouponDiscount||isSelectMerchantCouponDiscount){
                        mView?.setUseDiscountSuccess()
                    }else{
                        mView?.setAliPaySuccess()
                    }
                }else if (payType == WEIXIN_PAY){
                    if(isSelectScoreDiscount||isSelectPlatformCouponDiscount||isSelectMerchantCouponDiscount) {
                        mView?.setWechatPaySuccess()
                    }else{
                        mView?.setAliPaySuccess()
                    }
                }else if(payType == SCORE_DISCOUNT){
                    mView?.setUseDiscountSuccess()
                }


            }, { e ->
                errorHandler(e)
            })
        addSubscription(subscription)
    }

}
