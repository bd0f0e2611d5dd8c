package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

/**
 * Response that carries only code, message and status.
 */
class EmptyEntity : BaseEntity()
