package com.rallavik.app.main.entity.event

/**
 *学院页收缩appbarlayout
 */
class PackUpAppbarEvent {
}
