/*
 * A singer entry within a song; id defaults to 0 and the strings to null.
 */
package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseModel

class Singer: BaseModel() {
    val id: Long = 0
    val name: String? = null
    val mid:String? = null
    val name_hilight:String? = null
}
