/*
 * Open base class for response entities, holding mutable code, message and status fields.
 */
package com.rallavik.app.common.base

open class BaseEntity {
    /**
     * 业务code，确认是否执行成功
     */
    var code: Int = 0
    /**
     * 网络请求成功后的返回信息
     */
    var message: String = ""
    /**
     * 网络请求成功,业务失败的标识
     */
    var status: Boolean = true

}
