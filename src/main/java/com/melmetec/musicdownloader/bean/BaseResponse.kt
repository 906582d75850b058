/*
 * Serializable response base with an optional header block; toString shows only the headers.
 */
package com.melmetec.musicdownloader.bean

import java.io.Serializable

open class BaseResponse: Serializable {
    var headers: BaseHeader? = null

    override fun toString(): String {
        return "BaseResponse(headers=" + headers + ")"
    }


}
