package com.rallavik.app.usercenter.event

/**
 * 刷新订单列表
 */
class OrderListRefreshEvent
