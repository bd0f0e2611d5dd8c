package com.rallavik.app.common.entity.event

//支付成功
class PaySuccessEvent {
}
