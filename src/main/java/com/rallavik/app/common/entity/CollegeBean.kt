package com.rallavik.app.common.entity

import java.io.Serializable

/**
 * A college. Serializable: it travels in Intent extras.
 */
class CollegeBean : Serializable {
    var id: Int = 0
    var name: String = ""
    var logo: String = ""
    var address: String = ""
    var attrs: List<AttrsBean> = emptyList()
    /**
     * 0.0 when absent. MapTipDialog sends these as GCJ-02 to the map apps.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /** Set by the app on matched colleges ("冲刺", "稳妥", "保底"); not sent by the server. */
    var matchType: String? = null
    var desc: String = ""
    var is_favorite: Int = 0
    var has_applied: Int = 0
    var topic_id: String = ""
    var phone: String = ""

    /**
     * Serializable too, since attrs goes along when a CollegeBean is serialized.
     */
    class AttrsBean : Serializable {
        var name: String = ""
    }
}
