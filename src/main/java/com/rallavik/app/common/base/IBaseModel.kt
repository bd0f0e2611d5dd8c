package com.rallavik.app.common.base

/**
 * MVP中,Model基类
 */
interface IBaseModel {

}
