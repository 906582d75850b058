/*
 * Parses a JSON envelope string into code, data and error. If the text fails to parse, the
 * defaults stay: -1 and empty strings.
 */
package com.melmetec.musicdownloader.bean

import org.json.JSONObject

class BaseData {
    var code: Int = -1
    var data: String = ""
    var error: String = ""

    constructor(json: String) {
        try {
            val obj = JSONObject(json)
            code = obj.optInt("code", -1)
            error = obj.optString("error", "")
            data = obj.optString("data", "")
        } catch (ex: Exception){

        }
    }

    /**
     * Only a code of exactly 200 counts as success, so unparsable input gives false.
     */
    fun trueStatus(): Boolean {
        return code == 200
    }
}
