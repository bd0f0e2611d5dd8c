/*
 * Response whose data is one UserInfoBean, which starts out with its fields unset.
 */
package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

class UserInfoEntity : BaseEntity() {
    var data: UserInfoBean = UserInfoBean()
}
