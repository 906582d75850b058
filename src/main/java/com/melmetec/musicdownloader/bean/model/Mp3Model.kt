package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseModel

/**
 * One item of the audio search answer. duration is in seconds; title and artist may hold unicode
 * escapes, which DataUtils decodes.
 */
class Mp3Model : BaseModel() {
    var id: Long = 0L
    var artist: String? = null
    var title: String? = null
    var duration: Long = 0L
    var url: String? = null

    override fun toString(): String {
        return "Mp3Model(id=" + id + ", artist=" + artist + ", title=" + title + ", duration=" + duration + ", url=" + url + ")"
    }
}
