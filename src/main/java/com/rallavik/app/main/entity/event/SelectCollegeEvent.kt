package com.rallavik.app.main.entity.event

import com.rallavik.app.common.entity.CollegeBean

/**
 * 选择学校成功
 */
class SelectCollegeEvent(val college: CollegeBean) {
}
