/*
 * One major, with its id, name and desc.
 */
package com.rallavik.app.common.entity

class MajorBean {
    var id: Int = 0
    var name: String = ""
    var desc: String = ""
}
