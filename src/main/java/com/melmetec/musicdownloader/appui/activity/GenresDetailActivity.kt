/*
 * Shows a three-column grid of either genres or instruments, chosen by the "type_from" string
 * extra, under a toolbar titled with that same string. The extra is read into typeFrom before the
 * layout is built, and initView then picks the adapter's list from it.
 */
package com.melmetec.musicdownloader.appui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.adapter.GenresAdapter
import com.melmetec.musicdownloader.util.DataUtils
import kotlinx.android.synthetic.main.activity_genres_detail.*

class GenresDetailActivity : BaseActivity() {

    // Null when the extra is absent; it serves as both the toolbar title and the list selector.
    private var typeFrom: String? = null

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes getIntentData read the new extras; only typeFrom is
        // refreshed, while the toolbar and adapter set up in initView stay as they are.
        setIntent(intent)
        getIntentData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()
        setContentView(R.layout.activity_genres_detail)
        initView()
    }

    private fun initView() {
        genres_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        genres_toolbar.title = typeFrom
        setSupportActionBar(genres_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.genres_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val gridLayoutManager = GridLayoutManager(this, 3)
        genres_detail_list.layoutManager = gridLayoutManager
        genres_detail_list.setHasFixedSize(true)
        genres_detail_list.overScrollMode = View.OVER_SCROLL_NEVER
        if (getFromGenres()) {
            val adapter = GenresAdapter(DataUtils.getAllGenes())
            genres_detail_list.adapter = adapter
        } else {
            val adapter = GenresAdapter(DataUtils.getAllInstrument())
            genres_detail_list.adapter = adapter
        }

    }

    private fun getIntentData() {
        typeFrom = intent?.getStringExtra("type_from")
    }

    // True only for the exact string "Genres": "genres", null or empty all fall through to the
    // instrument list.
    private fun getFromGenres(): Boolean {
        return if (!TextUtils.isEmpty(typeFrom)) {
            typeFrom == "Genres"
        } else {
            false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
