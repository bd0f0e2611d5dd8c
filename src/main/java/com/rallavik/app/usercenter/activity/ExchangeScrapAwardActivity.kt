/*
 * Shows the exchange scrap award layout with no other logic, extending AppCompatActivity directly
 * instead of BaseActivity.
 */
package com.rallavik.app.usercenter.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.rallavik.app.usercenter.R

class ExchangeScrapAwardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_scrap_award)
    }
}
