package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseModel

/**
 * A genre or instrument tile: the name shown (and searched as a tag) and its picture's drawable id.
 */
class GenesModel(var name: String, var resId: Int) : BaseModel() {

    override fun toString(): String {
        return "GenesModel(name=" + name + ", resId=" + resId + ")"
    }
}
