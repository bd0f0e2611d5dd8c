/*
 * Response whose data is a list of CommunityBean, empty by default.
 */
package com.rallavik.app.common.entity.community

import com.rallavik.app.common.base.BaseEntity

class CommunityListEntity : BaseEntity() {
    var data: List<CommunityBean> = emptyList()
}
