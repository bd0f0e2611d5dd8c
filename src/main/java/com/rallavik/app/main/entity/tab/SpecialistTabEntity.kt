package com.rallavik.app.main.entity.tab

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * A text-only tab of the specialist detail page; both icons return 0, so no icon is drawn.
 */
class SpecialistTabEntity(private val title: String) : CustomTabEntity {
    /**
     * The title is fixed when the tab is built; there is no setter, so new text needs a new
     * entity.
     */
    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return 0
    }

    override fun getTabUnselectedIcon(): Int {
        return 0
    }
}
