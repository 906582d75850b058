/*
 * Shows genre tiles from GenesModel items, each with a name and an image that Glide loads from
 * resId. Tapping a tile opens GenresItemDetailActivity for that genre.
 */
package com.melmetec.musicdownloader.appui.adapter

import android.os.Bundle
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.activity.GenresItemDetailActivity
import com.melmetec.musicdownloader.base.GlideApp
import com.melmetec.musicdownloader.bean.model.GenesModel
import com.melmetec.musicdownloader.util.ActivityUtils
import com.melmetec.musicdownloader.widget.NiceImageView

class GenresAdapter(list: List<GenesModel>?) : BaseQuickAdapter<GenesModel, BaseViewHolder>(R.layout.home_pop_item, list) {

    override fun convert(helper: BaseViewHolder, item: GenesModel?) {
        val iv_pop_icon = helper.getView<NiceImageView>(R.id.iv_pop_icon)
        val tv_pop_name = helper.getView<TextView>(R.id.tv_pop_name)

        item?.let {
            tv_pop_name.text = it.name
            GlideApp.with(mContext).load(it.resId).placeholder(R.drawable.ic_dafault).into(iv_pop_icon)
        }
        // A new listener is attached on every bind, so a reused row opens the genre it shows now
        // rather than an earlier one. The genre name is passed in the Bundle under the key
        // source_item_name.
        helper.itemView.setOnClickListener{
            ActivityUtils.startIntent(mContext, Bundle().apply { this.putString("source_item_name", item!!.name) }, GenresItemDetailActivity::class.java, false)
        }

    }


}
