/*
 * Supplies a tab bar entry with the fixed title 历史分数 and 0 for both the selected and unselected
 * icon resources.
 */
package com.rallavik.app.main.entity.tab

import com.flyco.tablayout.listener.CustomTabEntity

class CollegeDetailTab2Entity : CustomTabEntity {
    override fun getTabTitle(): String {
        return "历史分数"
    }

    override fun getTabSelectedIcon(): Int {
        return 0
    }

    override fun getTabUnselectedIcon(): Int {
        return 0
    }
}
