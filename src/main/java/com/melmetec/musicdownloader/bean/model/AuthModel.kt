/*
 * Auth id and content on a BaseResponse. As a data class, equality ignores headers; toString
 * labels the fields mb_name and mb_desc.
 */
package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseResponse

data class AuthModel(val auth_id: String = "", val auth_content: String = "") : BaseResponse() {
    override fun toString(): String {
        return "AuthModel(mb_name='" + auth_id + "'" +
                ", mb_desc='" + auth_content + "'" +
                ")"
    }
}
