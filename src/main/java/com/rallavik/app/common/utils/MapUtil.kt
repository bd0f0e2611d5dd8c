package com.rallavik.app.common.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * The navigation apps the map dialog can hand a route to, and which of them are installed.
 */
object MapUtil {

    const val PN_GAODE_MAP = "com.autonavi.minimap"
    const val PN_BAIDU_MAP = "com.baidu.BaiduMap"
    const val PN_TENCENT_MAP = "com.tencent.map"

    /** Package names in the order the dialog lists them. */
    val MAP_PACKAGES = listOf(PN_GAODE_MAP, PN_BAIDU_MAP, PN_TENCENT_MAP)

    /** The package names of the installed map apps (AMap, Baidu, Tencent), in that order. */
    @JvmStatic
    fun isAvilibleList(ctx: Context?): List<String> {
        if (ctx == null) return emptyList()
        // filter keeps the MAP_PACKAGES order, so the dialog order follows that list.
        return MAP_PACKAGES.filter { isInstalled(ctx, it) }
    }

    /**
     * Flags 0: only the package's existence matters, so no extra package data is requested.
     */
    @JvmStatic
    fun isInstalled(ctx: Context, packageName: String): Boolean {
        return try {
            ctx.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** The name shown to the user for one of [MAP_PACKAGES]. */
    @JvmStatic
    fun getMapName(packageName: String): String = when (packageName) {
        // Packages outside MAP_PACKAGES fall back to their package name.
        PN_GAODE_MAP -> "高德地图"
        PN_BAIDU_MAP -> "百度地图"
        PN_TENCENT_MAP -> "腾讯地图"
        else -> packageName
    }
}
