/*
 * Response whose data is a list of BannerBean, empty by default.
 */
package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

class BannerEntity : BaseEntity() {
    var data: List<BannerBean> = emptyList()
}
