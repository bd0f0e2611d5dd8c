/*
 * Creates the app's standard number badge on top of any view, using one fixed look.
 */
package com.rallavik.app.common.utils

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import com.rallavik.app.common.R
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

object BadgeUtil {
    fun setCommonBadge(context: Context, view: View, tipNum: Int): Badge {
        // Returns the Badge so callers can change the number later. The text size comes from the
        // qb_px_8 dimension, the shadow is off and a white outline of width 1 is drawn.
        return QBadgeView(context).bindTarget(view).setBadgeNumber(tipNum).setShowShadow(false)
                .setBadgeTextSize(context.resources.getDimension(R.dimen.qb_px_8), false)
                .stroke(ContextCompat.getColor(context, R.color.white), 1f, true)
    }
}
