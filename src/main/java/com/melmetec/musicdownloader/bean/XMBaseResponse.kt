/*
 * Adds read-only state, message and request id fields, defaulting to -1 and null.
 */
package com.melmetec.musicdownloader.bean

open class XMBaseResponse: BaseResponse() {
    val state: Int = -1
    val message: String? = null
    val request_id:String? = null
}
