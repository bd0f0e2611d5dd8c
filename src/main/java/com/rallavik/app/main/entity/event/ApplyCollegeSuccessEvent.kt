package com.rallavik.app.main.entity.event

/**
 * 报名学校成功
 */
class ApplyCollegeSuccessEvent {
}
