/*
 * A specialist's profile, price, counters and order status.
 */
package com.rallavik.app.common.entity

import java.io.Serializable

/**
 * A specialist (expert). Serializable: it travels in Intent extras.
 */
class SpecialistBean : Serializable {
    var id: Int = 0
    var name: String = ""
    var title: String = ""
    var avatar: String = ""
    var price: String = ""
    var rate: String = ""
    var view_count: Int = 0
    var desc: String = ""
    var description: String = ""
    var case_desc: String = ""
    var service: String = ""
    /**
     * An empty list by default, so callers can iterate over it without a null check.
     */
    var service_areas: List<String> = emptyList()
    var disclaimer: String = ""
    var jmessage: String = ""
    /**
     * Starts at 0 when the server does not send it.
     */
    var order_status: Int = 0
}
