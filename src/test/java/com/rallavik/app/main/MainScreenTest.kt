/*
 * Checks under Robolectric that the main activity, once the backend from TestSupport is up, fills
 * its exam grid and shows 湖北省 as the location with province id 420000 selected.
 */
package com.rallavik.app.main

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.rallavik.app.TestSupport
import com.rallavik.app.main.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The main screen opens on the exam tab with the stand-in's data.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    init {
        // This runs in the constructor so the backend exists before any activity is built; JUnit
        // makes a new instance for each test.
        TestSupport.backend()
    }

    @Test
    fun theExamTabShowsTheHomeData() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.rc_gaokao_grid)
        // The location is checked only after the grid has items, so the home reply has arrived.
        TestSupport.waitUntil { (grid?.adapter?.itemCount ?: 0) > 0 }
        assertEquals("湖北省", main.findViewById<TextView>(R.id.tv_location_name).text.toString())
        assertTrue(MainActivity.selectProvinceId == "420000")
    }
}
