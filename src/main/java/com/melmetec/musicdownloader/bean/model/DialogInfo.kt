package com.melmetec.musicdownloader.bean.model

import com.melmetec.musicdownloader.bean.BaseModel

/**
 * The maker's server answer for the update dialog: dialog_state 1002 asks to show it, and
 * package_name is the app the dialog sends to.
 */
class DialogInfo : BaseModel() {
    var dialog_state: Int = 0
    var package_name: String = ""

    override fun toString(): String {
        return "DialogInfo(dialog_state=" + dialog_state + ", package_name=" + package_name + ")"
    }
}
