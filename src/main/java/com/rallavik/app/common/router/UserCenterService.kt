/*
 * Contract for the user-center module. When callers omit isNeedSign, startScoreActivity passes
 * true.
 */
package com.rallavik.app.common.router

import android.content.Context
import android.support.v4.app.Fragment

interface UserCenterService {
    fun obtainMineFragment(): Fragment

    fun startLoginActivity(context: Context)

    fun startScoreActivity(context: Context, isNeedSign: Boolean = true)
}
