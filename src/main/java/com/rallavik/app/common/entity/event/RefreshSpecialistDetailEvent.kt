package com.rallavik.app.common.entity.event

//专科信息更新
class RefreshSpecialistDetailEvent {
}
