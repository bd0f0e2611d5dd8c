package com.rallavik.app.common.entity.event

//微信支付成功
class PaySuccessToWechatEvent
