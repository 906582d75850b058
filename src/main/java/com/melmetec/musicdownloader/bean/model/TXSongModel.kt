/*
 * Top-level holder whose song field carries a paged TXSongInfo.
 */
package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseModel

class TXSongModel: BaseModel() {
    val song: TXSongInfo? = null
}
