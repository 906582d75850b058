package com.melmetec.musicdownloader.bean.response

import com.melmetec.musicdownloader.bean.BaseResponse
import com.melmetec.musicdownloader.bean.model.TrackModel

/**
 * The tracks API answer: headers (from BaseResponse) and the tracks in results, null until set.
 */
class TrackResponse : BaseResponse() {
    val results: List<TrackModel>? = null

    override fun toString(): String {
        return "TrackResponse(headers=" + headers + ", results=" + results + ")"
    }
}
