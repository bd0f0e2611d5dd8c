/*
 * One banner entry with its img, type and able_id, all zero or empty by default.
 */
package com.rallavik.app.common.entity

class BannerBean {
    var able_id: Int = 0
    var img: String = ""
    var type: String = ""
}
