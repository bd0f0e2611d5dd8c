/*
 * Open base exception extended by TipException, DataException and LoginStateExpiredException.
 */
package com.rallavik.app.common.network

open class CustomException : Exception()
