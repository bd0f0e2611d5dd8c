/*
 * Response wrapper listing entries, each with a desc text, an integer score_change and a
 * created_at string.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class ScoreEntity : BaseEntity() {
    var data: List<DataBean> = emptyList()

    class DataBean {
        var desc: String = ""
        var score_change: Int = 0
        var created_at: String = ""
    }
}
