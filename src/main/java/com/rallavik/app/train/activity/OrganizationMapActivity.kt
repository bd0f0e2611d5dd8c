/*
 * Shows one organization on an AMap map. The organization arrives as a serialized OrganizationBean
 * in the intent. The map view is created first, then its marker, its camera and the image, name
 * and address text are set. The route button opens a navigation dialog with the organization and
 * the user's location, but only when the device has at least one navigation app. The activity's
 * onResume, onPause, onSaveInstanceState and onDestroy each forward to the map view.
 */
package com.rallavik.app.train.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.dialogs.MapTipDialog
import com.rallavik.app.common.entity.OrganizationBean
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.MapUtil
import com.rallavik.app.train.R
import kotlinx.android.synthetic.main.activity_organization_map.*

class OrganizationMapActivity : BaseActivity() {
    // Assigned in initView only after map_organization.onCreate, and locationOrganization uses it,
    // so that call must stay after the assignment.
    private lateinit var aMap: AMap
    override fun setLayoutId(): Int {
        return R.layout.activity_organization_map
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Uses dark status bar icons, lets the layout draw under the status bar, and adds a top
        // margin to the back button so it stays below the bar.
        immersionBar.reset().statusBarDarkFont(true).fitsSystemWindows(false)
            .titleBarMarginTop(iv_back_map).init()
        // The cast throws if the extra is missing or is not an OrganizationBean; startActivity
        // below is what supplies it.
        val organizationData = intent.getSerializableExtra(ORGANIZATION_DATA) as OrganizationBean
        // The map view must receive onCreate with the saved state before its map is read on the
        // next line.
        map_organization.onCreate(savedInstanceState)
        aMap = map_organization.map
        aMap.uiSettings.isZoomControlsEnabled = false
        locationOrganization(organizationData)
        iv_back_map.setOnClickListener { finish() }
        btn_organization_path.setOnClickListener {
            // An empty list of available navigation apps shows a toast instead of the dialog.
            if (MapUtil.isAvilibleList(this).isEmpty()) {
                CommonUtils.toast(this, "您未安装导航软件")
            } else {
                MapTipDialog(
                    this,
                    null,
                    organizationData, RouterService.mainRouter.getLocationInfo()
                ).show()
            }
        }
    }

    private fun locationOrganization(organization: OrganizationBean) {
        GlideUtil.loadImageCenterCrop(this, organization.img, iv_organization_map_img)
        tv_organization_map_name.text = organization.name
        tv_organization_map_address.text = organization.address
        val markerOption = MarkerOptions()
        // Latitude comes first and longitude second, matching the LatLng constructor.
        val latLng = LatLng(organization.latitude, organization.longitude)
        markerOption.draggable(false)//设置Marker不可拖动
        markerOption.position(latLng)
        markerOption.icon(
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory
                    .decodeResource(
                        resources,
                        R.mipmap.icon_og_location
                    )
            )
        )//设置更换图片
        markerOption.setFlat(true)
        aMap.addMarker(markerOption)
        // Centres the camera on the marker at zoom level 15 without animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The map view's own lifecycle calls are driven from the activity's; leaving any out would
        // leave the map view out of step with the activity.
        map_organization.onDestroy()

    }

    override fun onResume() {
        super.onResume()
        map_organization.onResume()

    }

    override fun onPause() {
        super.onPause()
        map_organization.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map_organization.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Intent key written by startActivity and read back in initView.
         */
        val ORGANIZATION_DATA = "ORGANIZATION_DATA"
        @JvmStatic
        fun startActivity(context: Context, organizationData: OrganizationBean) {
            context.startActivity(Intent(context, OrganizationMapActivity::class.java).apply {
                putExtra(ORGANIZATION_DATA, organizationData)
            })
        }
    }
}
