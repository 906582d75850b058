/*
 * A song entry with ids, names and logos for the song, album and artist plus a listen file value.
 * All three ids default to -1 when unset.
 */
package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseModel

class XMModel: BaseModel() {
    val song_id: Long = -1
    val song_name: String? = null
    val album_id: Long = -1
    val album_name: String? = null
    val album_logo: String? = null
    val artist_id: Long = -1
    val artist_name: String? = null
    val artist_logo: String? = null
    val listen_file: String? = null

    /**
     * Prints all nine fields in declaration order, so unset strings show as null and unset ids as
     * -1.
     */
    override fun toString(): String {
        return "XMModel(song_id=" + song_id + ", song_name=" + song_name + ", album_id=" + album_id + ", album_name=" + album_name + ", album_logo=" + album_logo + ", artist_id=" + artist_id + ", artist_name=" + artist_name + ", artist_logo=" + artist_logo + ", listen_file=" + listen_file + ")"
    }
}
