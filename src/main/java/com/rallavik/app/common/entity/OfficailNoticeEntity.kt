/*
 * Response whose data is a list of NoticeBean, empty by default.
 */
package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

class OfficailNoticeEntity : BaseEntity() {
    var data: List<NoticeBean> = emptyList()
}
