/*
 * Message-less exception raised when an API response returns the BLACK_USER code.
 */
package com.rallavik.app.common.network

class TipException : CustomException()
