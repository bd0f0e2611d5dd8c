package com.rallavik.app.common.entity

import java.io.Serializable

/**
 * One video of a course: its url and title.
 */
class VideoBean : Serializable {
    /**
     * Empty strings when the server omits either key.
     */
    var video: String = ""
    var title: String = ""
}
