package com.melmetec.musicdownloader.bean.response

import com.melmetec.musicdownloader.bean.BaseModel

/**
 * The audio search error answer: {"error":{"error_code":14,"error_msg":"Captcha needed",
 * "captcha_sid":...,"captcha_img":...}}. Code 14 asks for the image code shown at captcha_img.
 */
class FreeMp3ErrorResponse : BaseModel() {
    var error: ErrorModel? = null

    class ErrorModel : BaseModel() {
        var error_code: Int = 0
        var error_msg: String? = null
        var captcha_sid: String? = null
        var captcha_img: String? = null
    }
}
