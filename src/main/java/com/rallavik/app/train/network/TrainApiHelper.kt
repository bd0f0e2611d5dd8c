/*
 * Asks RetrofitHelper for a TrainApi bound to the training base address each time getTrainApi is
 * called.
 */
package com.rallavik.app.train.network

import com.rallavik.app.common.network.RetrofitHelper

object TrainApiHelper {

    fun getTrainApi(): TrainApi {
        return RetrofitHelper.createApi(TrainApi::class.java, "https://wx.train.example")
    }
}
