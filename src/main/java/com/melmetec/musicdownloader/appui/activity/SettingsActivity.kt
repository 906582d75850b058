/*
 * Shows the settings layout under a toolbar titled with the settings string, whose up arrow and
 * navigation icon route to back handling.
 */
package com.melmetec.musicdownloader.appui.activity

import android.os.Bundle

import com.melmetec.musicdownloader.R

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        settings_toolbar!!.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(settings_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.tab_settings)
        settings_toolbar!!.setNavigationOnClickListener { onBackPressed() }
    }
}
