/*
 * Empty Serializable base shared by the song and track model classes.
 */
package com.melmetec.musicdownloader.bean

import java.io.Serializable

open class BaseModel:Serializable {
}
