/*
 * Response whose data is one OrganizationBean, empty by default.
 */
package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

class OrganizationDetailEntity : BaseEntity() {
    var data: OrganizationBean = OrganizationBean()
}
