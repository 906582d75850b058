package com.melmetec.musicdownloader.aquery.query

import android.app.Activity
import android.os.Handler
import android.os.Looper

import org.xutils.http.HttpMethod
import org.xutils.http.RequestParams
import org.xutils.x

/**
 * A small GET helper: setUrl(url).get(params).response { content, error -> }. The request runs on
 * its own thread; the answer comes back on the main thread, and is dropped when the activity is
 * finishing or gone by then.
 */
class QueryNetwork(private val activity: Activity?) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var requestUrl: String = ""
    private var requestParams: Map<String, String> = emptyMap()

    fun setUrl(url: String): QueryNetwork {
        requestUrl = url
        return this
    }

    /**
     * The query parameters of the next request; they are copied, so later changes to the map do
     * not reach it.
     */
    fun get(params: Map<String, String>?): QueryNetwork {
        requestParams = if (params == null) emptyMap() else HashMap(params)
        return this
    }

    /**
     * Sends the GET. The callback gets the answer body, or "" and the error when the request
     * failed.
     */
    fun response(callback: (content: String, error: Throwable?) -> Unit) {
        val url = requestUrl
        val params = requestParams
        Thread {
            var content = ""
            var error: Throwable? = null
            try {
                val httpParams = RequestParams(url)
                for ((key, value) in params) {
                    httpParams.addBodyParameter(key, value)
                }
                content = x.http().requestSync(HttpMethod.GET, httpParams, String::class.java) ?: ""
            } catch (e: Throwable) {
                error = e
            }
            mainHandler.post {
                val host = activity
                if (host != null && (host.isFinishing || host.isDestroyed)) {
                    return@post
                }
                callback(content, error)
            }
        }.start()
    }
}
