/*
 * Carries only the fields inherited from BaseEntity; it has no data of its own.
 */
package com.rallavik.app.common.entity.community

import com.rallavik.app.common.base.BaseEntity

class CommunityUnReadMessageCountEntity : BaseEntity()
