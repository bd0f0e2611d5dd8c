package com.rallavik.app.common.entity.event

//需重新登录
class ReloginEvent {
}
