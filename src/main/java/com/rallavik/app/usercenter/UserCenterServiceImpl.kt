/*
 * Implements the UserCenterService router by forwarding each call to a user-center screen: it
 * opens the score or login activity, or builds the Mine fragment.
 */
package com.rallavik.app.usercenter

import android.content.Context
import android.support.v4.app.Fragment
import com.rallavik.app.common.router.UserCenterService
import com.rallavik.app.usercenter.activity.ScoreActivity
import com.rallavik.app.usercenter.fragment.MineMvpFragment
import com.rallavik.app.usercenter.login.LoginActivity

class UserCenterServiceImpl :UserCenterService {
    override fun startScoreActivity(context: Context, isNeedSign: Boolean) {
        ScoreActivity.start(context,isNeedSign)
    }

    override fun startLoginActivity(context: Context) {
        LoginActivity.start(context)
    }

    override fun obtainMineFragment(): Fragment {
         // Builds a new fragment instance on each call.
         return  MineMvpFragment.newInstance()
    }
}
