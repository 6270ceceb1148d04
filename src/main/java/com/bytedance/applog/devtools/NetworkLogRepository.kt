/*
 * Keeps a process-wide list of captured network requests and publishes a filtered, time-sorted
 * view of it through LiveData. addRequest records a request, and completeRequest later fills in
 * its result by request id. It decodes a successful body, republishes the list and forwards any
 * event blocklist from log-upload responses to the app's status store. Filter and sort fields take
 * effect only when refreshList runs.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class NetworkLogRepository {
    companion object {
        private var instance: NetworkLogRepository? = null

        @Synchronized
        fun getInstance(): NetworkLogRepository {
            if (instance == null) {
                instance = NetworkLogRepository()
            }
            return instance!!
        }
    }

    /**
     * The copy-on-write list lets refreshList iterate while other threads add requests.
     */
    val requests: CopyOnWriteArrayList<NetworkRequest> = CopyOnWriteArrayList()
    val requestListLiveData: MutableLiveData<List<NetworkRequest>> = MutableLiveData()

    var pathFilter: String = ""
    var filterType: FilterType = FilterType.ALL
    var sortOrder: SortDirection = SortDirection.DESC
    var urlFilter: String = ""
    var hostFilter: String = ""

    @Synchronized
    fun addRequest(info: NetworkRequest) {
        requests.add(info)
        refreshList()
    }

    @Synchronized
    fun completeRequest(appId: String, requestId: String, statusCode: Int, respData: String?, respBytes: ByteArray?, header: JSONObject?, duration: Long) {
        // An unknown request id is ignored: nothing is updated, refreshed or reported.
        val request = requests.firstOrNull { it.requestId == requestId }
        if (request != null) {
            request.statusCode = statusCode
            request.duration = duration
            request.header = header
            request.state = RequestState.COMPLETED
            // A failed request stores the response text as its error, with a fixed message when
            // that text is null. Other responses outside 200..299 get no body.
            if (request.isFailed) {
                request.error = respData ?: "未知错误"
            } else if (request.statusCode in 200..299) {
                try {
                    // Text takes precedence over bytes. Bytes are decrypted with the key and iv
                    // from the request body when both exist, then decompressed; otherwise they are
                    // read as UTF-8 JSON. A null decrypt result sets the body to null, while a
                    // parse failure is printed and keeps the previous body.
                    val response = if (!respData.isNullOrEmpty()) {
                        JSONObject(respData)
                    } else if (respBytes != null) {
                        val body = request.requestBody
                        if (body != null && body.has("key") && body.has("iv")) {
                            CryptoUtil.decrypt(respBytes, body.optString("key"), body.optString("iv"))?.let { JSONObject(CryptoUtil.decompress(it)) }
                        } else {
                            JSONObject(respBytes.toString(Charsets.UTF_8))
                        }
                    } else {
                        null
                    }
                    request.responseBody = response

                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            refreshList()
            reportBlocklist(appId, request)
        }
    }

    fun reportBlocklist(appId: String, info: NetworkRequest) {
        // Only log-upload responses with a parsed body post anything; a body without a blocklist
        // posts an empty object.
        if (!info.url.contains("/service/2/app_log/")) return

        info.responseBody?.also {
            val blocklistBody: JSONObject = JSONObject()
            if (it.has("blocklist")) {
                val blocklist = it.optJSONObject("blocklist")!!
                val v1 = blocklist.optJSONArray("v1")
                val v3 = blocklist.optJSONArray("v3")
                if (v1 != null && v1.length() > 0) {
                    blocklistBody.put("禁用V1事件", v1)
                }
                if (v3 != null && v3.length() > 0) {
                    blocklistBody.put("禁用V3事件", v3)
                }
            }

            AppStatusStore.get(appId).blocklistLiveData.postValue(blocklistBody)
        }
    }

    fun refreshList() {
        val shown = mutableListOf<NetworkRequest>()
        requests.forEach {
            if (!isFiltered(it)) {
                shown.add(it)
            }
        }

        // Sorting is ascending by timestamp and then reversed for DESC, so by default the newest
        // request comes first.
        if (shown.size > 1) {
            shown.sortBy { it.timestamp }
        }

        if (sortOrder == SortDirection.DESC) {
            shown.reverse()
        }

        // postValue allows calls from any thread; several quick posts may deliver only the latest
        // list.
        requestListLiveData.postValue(shown)
    }

    fun isFiltered(info: NetworkRequest): Boolean {
        // A request is hidden as soon as one filter fails, and empty filters match everything. The
        // host must match exactly, while url and path are case-insensitive substring checks on the
        // full URL.
        if (hostFilter.isNotEmpty() && info.host != hostFilter) {
            return true
        }

        if (urlFilter.isNotEmpty() && !info.url.contains(urlFilter, ignoreCase = true)) {
            return true
        }

        if (pathFilter.isNotEmpty() && !info.url.contains(pathFilter, ignoreCase = true)) {
            return true
        }

        if (filterType != FilterType.ALL && info.category != filterType) {
            return true
        }

        return false
    }
}
