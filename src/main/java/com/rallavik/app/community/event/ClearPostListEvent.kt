package com.rallavik.app.community.event

/*
* 清空列表数据 通知
* */
class ClearPostListEvent {

}
