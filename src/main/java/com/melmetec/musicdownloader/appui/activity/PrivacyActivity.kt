/*
 * Shows the privacy policy from a bundled asset HTML file in a WebView, under a toolbar whose
 * arrow goes back. setContentView runs before setToolBar and initViews because both of them reach
 * views from that layout.
 */
package com.melmetec.musicdownloader.appui.activity

import android.os.Bundle
import com.melmetec.musicdownloader.R
import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        setToolBar()
        initViews()
    }

    private fun setToolBar() {
        privacy_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(privacy_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.privacy_policy)
        privacy_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun initViews() {
        privacy_webview.loadUrl("file:////android_asset/privacy.html")
    }

}
