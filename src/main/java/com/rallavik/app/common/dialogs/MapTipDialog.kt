/*
 * Shows a bottom sheet with one tappable row per package in mapPackages, and opens the chosen map
 * app with a route request. The package list is read once, when the dialog is built; init turns it
 * into rows, and show() checks it before showing. A tap on a row closes the sheet and calls
 * openMap with that package. openMap takes the destination from destination(), takes the optional
 * start from origin(), builds a URI in the format of the chosen app, and sends an ACTION_VIEW
 * intent aimed only at that package.
 */
package com.rallavik.app.common.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.rallavik.app.common.R
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.entity.OrganizationBean
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.MapUtil

/**
 * A bottom sheet listing the installed map apps (AMap, Baidu, Tencent). Choosing one opens that
 * app's driving route from the user's location (or the app's own current location when [location]
 * is null) to the college, or else the organization. All coordinates are GCJ-02, as AMap gives
 * them. With no map app installed, show() only toasts.
 */
class MapTipDialog(
    private val hostContext: Context,
    private val college: CollegeBean?,
    private val organization: OrganizationBean?,
    private val location: AMapLocation?
) : Dialog(hostContext) {

    /**
     * Read once from MapUtil.isAvilibleList at construction. Both the rows built in init and the
     * check in show() use this same list, so an app installed later only appears in a new dialog.
     */
    private val mapPackages: List<String> = MapUtil.isAvilibleList(hostContext)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_map_tip)
        window?.let { w ->
            w.setBackgroundDrawable(ColorDrawable(0))
            w.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
            val params = w.attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            w.attributes = params
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val container = findViewById<LinearLayout>(R.id.llMapTipApps)!!
        // A divider goes before every row except the first, so three packages give three rows and
        // two dividers.
        mapPackages.forEachIndexed { index, pkg ->
            if (index > 0) container.addView(divider())
            container.addView(item(MapUtil.getMapName(pkg)) {
                // The sheet is closed before the map app is launched, so it is not left on screen
                // behind the other app.
                dismiss()
                openMap(pkg)
            })
        }
        findViewById<View>(R.id.tvMapTipCancel)!!.setOnClickListener { dismiss() }
    }

    override fun show() {
        // init has already run, so with an empty list the dialog is fully built but never shown.
        if (mapPackages.isEmpty()) {
            CommonUtils.toast(context, "您未安装导航软件")
            return
        }
        super.show()
    }

    private class Place(val name: String, val latitude: String, val longitude: String)

    /**
     * When both are given, the college wins and the organization is ignored.
     */
    private fun destination(): Place? = when {
        college != null -> Place(text(college.name), text(college.latitude), text(college.longitude))
        organization != null -> Place(text(organization.name), text(organization.latitude), text(organization.longitude))
        else -> null
    }

    /**
     * Turns null into "" and everything else into its toString form; a latitude of 39.9 becomes
     * "39.9".
     */
    private fun text(value: Any?): String = value?.toString() ?: ""

    private fun origin(): Place? {
        val loc = location ?: return null
        // A fix of exactly 0.0, 0.0 is treated as no location, the same as a null location; each
        // URI builder then uses its own no-origin form.
        if (loc.latitude == 0.0 && loc.longitude == 0.0) return null
        return Place("我的位置", loc.latitude.toString(), loc.longitude.toString())
    }

    private fun openMap(pkg: String) {
        val to = destination()
        if (to == null) {
            CommonUtils.toast(context, "没有目的地信息")
            return
        }
        val from = origin()
        // Encoded once here and reused as AMap's sourceApplication and Tencent's referer; Baidu's
        // src uses the package name instead.
        val appName = Uri.encode(CommonUtils.getAppName(context))
        val uri = when (pkg) {
            MapUtil.PN_GAODE_MAP -> {
                // Without an origin the slat, slon and sname parameters are left out entirely.
                val start = if (from != null)
                    "&slat=${from.latitude}&slon=${from.longitude}&sname=${Uri.encode(from.name)}" else ""
                "amapuri://route/plan/?sourceApplication=$appName$start" +
                        "&dlat=${to.latitude}&dlon=${to.longitude}&dname=${Uri.encode(to.name)}&dev=0&t=0"
            }
            MapUtil.PN_BAIDU_MAP -> {
                // The whole "latlng:lat,lng|name:..." value is encoded as one unit, so the pipe,
                // the comma and the colon reach Baidu escaped. The trailing & is only added
                // together with the origin, so the destination always follows directly.
                val start = if (from != null)
                    "origin=${Uri.encode("latlng:${from.latitude},${from.longitude}|name:${from.name}")}&" else ""
                "baidumap://map/direction?$start" +
                        "destination=${Uri.encode("latlng:${to.latitude},${to.longitude}|name:${to.name}")}" +
                        "&coord_type=gcj02&mode=driving&src=${Uri.encode(context.packageName)}"
            }
            else -> {
                // Every package that is neither the AMap nor the Baidu constant ends up here. With
                // no origin, the request asks Tencent to start from CurrentLocation.
                val start = if (from != null)
                    "from=${Uri.encode(from.name)}&fromcoord=${from.latitude},${from.longitude}"
                else "fromcoord=CurrentLocation"
                "qqmap://map/routeplan?type=drive&$start" +
                        "&to=${Uri.encode(to.name)}&tocoord=${to.latitude},${to.longitude}&referer=$appName"
            }
        }
        // setPackage limits the intent to the chosen app, so no app chooser appears even if other
        // apps accept the same URI scheme.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (hostContext !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            hostContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Reached when the package cannot handle the URI, for example after it has been
            // uninstalled while the dialog was built. The user then sees a toast instead of a
            // crash.
            CommonUtils.toast(context, "无法打开" + MapUtil.getMapName(pkg))
        }
    }

    private fun item(text: String, onClick: () -> Unit): TextView = TextView(context).apply {
        // The row height is 50dp, converted to pixels by dp().
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50))
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(Color.parseColor("#333333"))
        this.text = text
        setOnClickListener { onClick() }
    }

    private fun divider(): View = View(context).apply {
        // The height of 1 is raw pixels, not dp, so the line stays one pixel thin on every screen
        // density.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        setBackgroundColor(Color.parseColor("#EEEEEE"))
    }

    /**
     * Rounds to the nearest pixel; 50 at density 2.75 gives 137.5, which rounds to 138.
     */
    private fun dp(value: Int): Int = Math.round(value * context.resources.displayMetrics.density)
}
