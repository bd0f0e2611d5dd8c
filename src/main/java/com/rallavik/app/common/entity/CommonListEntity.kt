package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

/**
 * Response whose data is a list of T.
 */
class CommonListEntity<T> : BaseEntity() {
    /**
     * A JSON null for data still sets null, despite the non-null type.
     */
    var data: List<T> = emptyList()
}
