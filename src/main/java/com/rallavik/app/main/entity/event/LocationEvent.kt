package com.rallavik.app.main.entity.event

import com.amap.api.location.AMapLocation

/**
 * 高德地理位置
 */
class LocationEvent(val locationInfo: AMapLocation) {
}
