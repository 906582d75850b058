/*
 * Binds SongInfo entries to search_result_item rows. The cover comes from songCover through Glide,
 * the title from songName and the artist from albumArtist.
 */
package com.melmetec.musicdownloader.appui.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvivio.library.provider.SongInfo
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.base.GlideApp
import com.melmetec.musicdownloader.util.StringUtils

class GenresDetailAdapter(list : List<SongInfo>?) : BaseQuickAdapter<SongInfo, BaseViewHolder>(R.layout.search_result_item, list) {

    override fun convert(helper: BaseViewHolder, info: SongInfo?) {
        val album_icon = helper.getView<ImageView>(R.id.iv_result_icon)
        val tv_result_title = helper.getView<TextView>(R.id.tv_result_title)
        val tv_result_artist = helper.getView<TextView>(R.id.tv_result_artist)
        val tv_result_duration = helper.getView<TextView>(R.id.tv_result_duration)

        info?.let {
            GlideApp.with(mContext).load(it.songCover).placeholder(R.drawable.default_art).into(album_icon)
            tv_result_title.text = it.songName
            tv_result_artist.text = it.albumArtist
            // Unlike the search and download lists, the duration is always written and its
            // visibility is never changed. A duration of 0 is still passed to
            // StringUtils.getGenTimeMS as 0 / 1000.
            tv_result_duration.text = StringUtils.getGenTimeMS(it.duration / 1000)
        }
    }


}
