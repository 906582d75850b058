/*
 * Binds each SongInfo from a search result to a search_result_item row: the cover is loaded with
 * Glide over a default placeholder, and the title, artist and duration are set as text.
 */
package com.melmetec.musicdownloader.sildi

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvivio.library.provider.SongInfo
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.base.GlideApp

class SildiResultAdapter constructor(data: List<SongInfo>?) :
    BaseQuickAdapter<SongInfo, BaseViewHolder>(R.layout.search_result_item, data) {

    /**
     * A null item leaves the recycled row showing whatever it was last bound to.
     */
    override fun convert(helper: BaseViewHolder, item: SongInfo?) {
        if (item != null) {
            val iconIV: ImageView = helper.getView(R.id.iv_result_icon)
            val titleTV: TextView = helper.getView(R.id.tv_result_title)
            val artistTV: TextView = helper.getView(R.id.tv_result_artist)
            val durationTV: TextView = helper.getView(R.id.tv_result_duration)
            GlideApp.with(mContext).load(item.songCover).placeholder(R.drawable.default_art).into(iconIV)
            titleTV.text = item.songName

            var artist = item.artist
            // Visibility is set in both branches because rows are reused, so a row hidden for a
            // blank artist must be shown again for the next song.
            if (artist.isBlank()){
                artistTV.visibility = View.GONE
            }else{
                artistTV.visibility = View.VISIBLE
                artistTV.text = artist
            }

            durationTV.text = item.time

        }
    }
}
