/*
 * A page of XMModel songs with a total and previous/next values; only songs is mutable.
 */
package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseModel

class XMDataModel: BaseModel() {
    val total: Int = 0
    var songs: List<XMModel>? = null
    val previous: Int = 0
    val next: Int = 0
}
