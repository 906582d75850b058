/*
 * Mutable record of one track, holding ids, names, release date, images and several link fields.
 * All fields are nullable strings except duration and position, which default to 0. The waveform
 * field is a raw string and is separate from the inner Waveform class, which holds a peaks list.
 */
package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseModel

class TrackModel: BaseModel() {
    var id: String? = null
    var name: String? = null
    var duration: Long = 0L
    var artist_id: String? = null
    var artist_name: String? = null
    var artist_idstr: String? = null
    var album_name: String? = null
    var album_id: String? = null
    var license_ccurl: String? = null
    var position: Long = 0L
    var releasedate: String? = null
    var album_image: String? = null
    var audio: String? = null
    var audiodownload: String? = null
    var prourl: String? = null
    var shorturl: String? = null
    var shareurl: String? = null
    var waveform: String? = null
    var image: String? = null

    /**
     * Declared inner, so a Waveform can only be created through an enclosing TrackModel instance.
     */
    inner class Waveform {
        var peaks: List<Int>? = null

        override fun toString(): String {
            return "Waveform(peaks=" + peaks + ")"
        }

    }

    /**
     * Prints every field by name in declaration order; waveform appears as its raw string and
     * unset fields as null.
     */
    override fun toString(): String {
        return "TrackModel(id=" + id + ", name=" + name + ", duration=" + duration + ", artist_id=" + artist_id + ", artist_name=" + artist_name + ", artist_idstr=" + artist_idstr + ", album_name=" + album_name + ", album_id=" + album_id + ", license_ccurl=" + license_ccurl + ", position=" + position + ", releasedate=" + releasedate + ", album_image=" + album_image + ", audio=" + audio + ", audiodownload=" + audiodownload + ", prourl=" + prourl + ", shorturl=" + shorturl + ", shareurl=" + shareurl + ", waveform=" + waveform + ", image=" + image + ")"
    }

}
