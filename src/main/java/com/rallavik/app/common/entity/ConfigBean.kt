/*
 * Holds one configuration value as text, empty by default.
 */
package com.rallavik.app.common.entity

class ConfigBean {
    var value: String = ""
}
