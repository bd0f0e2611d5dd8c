/*
 * Supplies a tab bar entry with the fixed title 学校介绍 and 0 for both the selected and unselected
 * icon resources.
 */
package com.rallavik.app.main.entity.tab

import com.flyco.tablayout.listener.CustomTabEntity

class CollegeDetailTab1Entity : CustomTabEntity {
    override fun getTabTitle(): String {
        return "学校介绍"
    }

    override fun getTabSelectedIcon(): Int {
        return 0
    }

    override fun getTabUnselectedIcon(): Int {
        return 0
    }
}
