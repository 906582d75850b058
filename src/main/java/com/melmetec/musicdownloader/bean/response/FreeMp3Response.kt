/*
 * Models the audio search answer: the outer response wraps the count and the list of Mp3Model
 * items.
 */
package com.melmetec.musicdownloader.bean.response

import com.melmetec.musicdownloader.bean.BaseModel
import com.melmetec.musicdownloader.bean.model.Mp3Model

/**
 * The audio search answer: {"response":{"count":n,"items":[...]}}.
 */
class FreeMp3Response : BaseModel() {
    var response: Mp3Data? = null

    class Mp3Data : BaseModel() {
        var count: Int = 0
        /**
         * Stays null until a list is set, so readers check it first.
         */
        var items: List<Mp3Model>? = null
    }
}
