/*
 * Thrown by checkViewAttached when a presenter has no view attached.
 */
package com.rallavik.app.common.base

internal class ViewNotAttchedException : Exception("Please call attach method firstly")
