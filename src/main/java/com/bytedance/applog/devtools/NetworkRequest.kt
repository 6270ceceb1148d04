/*
 * Holds what a request began with; the var fields hold its answer and start at PENDING, zero and
 * null.
 */
package com.bytedance.applog.devtools

import android.net.Uri
import org.json.JSONObject

/**
 * One request of the SDK, from its begin event to its end event.
 */
class NetworkRequest(
    val appId: String,
    val requestId: String,
    val url: String,
    val category: FilterType,
    val requestHeader: JSONObject?,
    val requestBody: JSONObject?,
    val timestamp: Long
) {
    /**
     * Parsed once at construction; null when the URL has no host part.
     */
    val host: String? = Uri.parse(url).host
    var state = RequestState.PENDING
    var statusCode = 0
    var duration = 0L
    var header: JSONObject? = null
    var responseBody: JSONObject? = null
    var error: String? = null

    /** A completed request that the server did not answer with a 2xx code. */
    val isFailed: Boolean
        get() = state == RequestState.COMPLETED && statusCode !in 200..299

    /**
     * JSONObject.put with a null value removes the key, so fields without data are absent from the
     * JSON.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("url", url)
        .put("method", category.name)
        .put("statusCode", statusCode)
        .put("duration", duration)
        .put("requestHeader", requestHeader)
        .put("requestBody", requestBody)
        .put("responseHeader", header)
        .put("responseBody", responseBody)
        .put("error", error)
}
