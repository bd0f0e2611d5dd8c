/*
 * Backs the order confirmation screen by reading the discount rate config, the user's points, user
 * info and coupons, and by submitting either a specialist consultation order or a course order,
 * both answered with payment data. Only getUserScore answers synchronously; the others return
 * network Observables.
 */
package com.rallavik.app.train.model

import com.rallavik.app.common.api.CommonApiHelper
import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.ConfigBean
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.common.entity.PayData
import com.rallavik.app.common.entity.UserInfoEntity
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.network.TrainApiHelper

import io.reactivex.Observable

/*
 * 文件：OrderPageModel.kt 描述：培训订单确认页М层
 */
class OrderPageModel : TrainContract.IOrderPageModel {

    override fun loadDiscountRate(name: String): Observable<CommonEntity<ConfigBean>> {
        return CommonApiHelper.getCommonApi().getScoreDiscountRate(name)
    }

    /**
     * Read synchronously from UserUtils, not from the network, so it can differ from a fresh
     * loadUserInfo result.
     */
    override fun getUserScore(): Int {
        return UserUtils.getUserInfo().score
    }

    override fun loadSpecialistConsultOrder(paramsMap: MutableMap<String, String>): Observable<CommonEntity<PayData>> {
        return CommonApiHelper.getCommonApi().commitSpecialistConsultOrder(paramsMap)
    }

    /**
     * Course orders go to the V2 submit call on the training API, while consultation orders use
     * the common API.
     */
    override fun loadCourseOrder(paramsMap: MutableMap<String, String>): Observable<CommonEntity<PayData>> {
        return TrainApiHelper.getTrainApi().commitCourseOrderV2(paramsMap)
    }

    override fun loadUserInfo(): Observable<UserInfoEntity> {
        return CommonApiHelper.getCommonApi().getUserInfo()
    }

    override fun loadCouponList(paramsMap: MutableMap<String, String>): Observable<CommonListEntity<CouponsBean>> {
        return CommonApiHelper.getCommonApi().getUserCouponList(paramsMap)
    }
}
