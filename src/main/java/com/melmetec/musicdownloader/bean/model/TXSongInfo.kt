/*
 * One page of song results: total count, current count, page number and the list.
 */
package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseModel

class TXSongInfo: BaseModel(){
    val totalnum: Int = 0
    val curnum: Int = 0
    val curpage: Int = 0
    val list: List<TXSong>? = null
}
