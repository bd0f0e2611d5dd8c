package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

/**
 * Response whose data is one object of type T. data starts out null until Gson fills it: callers
 * read it directly and some test it against null first, as they would a Java field.
 */
class CommonEntity<T> : BaseEntity() {
    /**
     * The unchecked cast passes at runtime because T is erased.
     */
    @Suppress("UNCHECKED_CAST")
    var data: T = null as T
}
