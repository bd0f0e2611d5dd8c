/*
 * Declares LoginPresenter as an empty class with no members.
 */
package com.rallavik.app.usercenter.login

class LoginPresenter
