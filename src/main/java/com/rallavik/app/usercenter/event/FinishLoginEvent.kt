package com.rallavik.app.usercenter.event

/**
 * 关闭登录页面
 */
class FinishLoginEvent
