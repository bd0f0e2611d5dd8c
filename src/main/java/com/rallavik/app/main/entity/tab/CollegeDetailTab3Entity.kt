/*
 * Supplies a tab bar entry with the fixed title 开设专业 and 0 for both the selected and unselected
 * icon resources.
 */
package com.rallavik.app.main.entity.tab

import com.flyco.tablayout.listener.CustomTabEntity

class CollegeDetailTab3Entity : CustomTabEntity {
    override fun getTabTitle(): String {
        return "开设专业"
    }

    override fun getTabSelectedIcon(): Int {
        return 0
    }

    override fun getTabUnselectedIcon(): Int {
        return 0
    }
}
