/*
 * Serializable holder for response header fields, which start as -1 or null until filled.
 */
package com.melmetec.musicdownloader.bean

import java.io.Serializable

class BaseHeader: Serializable {
    var status: String? = null
    var code:Int = -1
    var error_message: String? = null
    var warnings: String? = null
    var results_count:Int = -1
    var next: String? = null
}
