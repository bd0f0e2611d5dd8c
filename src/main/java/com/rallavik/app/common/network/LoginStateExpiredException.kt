/*
 * Marks an expired login; the global error handler matches it silently.
 */
package com.rallavik.app.common.network

class LoginStateExpiredException : CustomException()
