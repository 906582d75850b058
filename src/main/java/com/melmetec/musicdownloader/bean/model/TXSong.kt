/*
 * One song record with song, album and singer details, a duration-like interval and file sizes for
 * two bitrates; numbers default to 0.
 */
package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseModel

class TXSong: BaseModel() {
    val songid: Long = 0
    val songmid: String? = null
    val songname: String? = null
    val albumname: String? = null
    val albumid: Long = 0
    val albummid: String? = null
    val interval: Long = 0
    val size320: Long = 0 //320k
    val size128: Long = 0 //128k
    val singer: List<Singer>? = null
    val songurl: String? = null
}
