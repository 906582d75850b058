/*
 * Binds SongInfo entries to search_result_item rows through BaseQuickAdapter, which inflates the
 * layout and calls convert for each row it binds or rebinds. The cover comes from albumIcon and is
 * loaded with Glide behind a default_art placeholder.
 */
package com.melmetec.musicdownloader.appui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvivio.library.provider.SongInfo
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.base.GlideApp
import com.melmetec.musicdownloader.util.StringUtils

class DownloadResultAdapter(list : List<SongInfo>?) : BaseQuickAdapter<SongInfo, BaseViewHolder>(R.layout.search_result_item, list) {

    override fun convert(helper: BaseViewHolder, info: SongInfo?) {
        val album_icon = helper.getView<ImageView>(R.id.iv_result_icon)
        val tv_result_title = helper.getView<TextView>(R.id.tv_result_title)
        val tv_result_artist = helper.getView<TextView>(R.id.tv_result_artist)
        val tv_result_duration = helper.getView<TextView>(R.id.tv_result_duration)

        // Nothing is written when info is null, so a recycled row keeps whatever it last showed.
        info?.let {
            GlideApp.with(mContext).load(it.albumIcon).placeholder(R.drawable.default_art).into(album_icon)
            tv_result_title.text = it.songName
            tv_result_artist.text = it.albumArtist
            // Visibility is set in both branches because rows are reused and may have been hidden
            // for an earlier song. For example, a duration of 0 hides the field, while any
            // positive value is divided by 1000, formatted and shown.
            if (it.duration > 0) {
                tv_result_duration.text = StringUtils.getGenTimeMS(it.duration / 1000)
                tv_result_duration.visibility = View.VISIBLE
            } else {
                tv_result_duration.visibility = View.GONE
            }
        }
    }


}
