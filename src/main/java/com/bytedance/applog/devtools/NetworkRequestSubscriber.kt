/*
 * Turns JSON objects posted on the EventBus into NetworkRequest records and adds them to
 * NetworkLogRepository. Non-JSON payloads, and those CryptoUtil.containsSensitiveKey flags, are
 * dropped.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * 网络请求事件订阅者。
 */
object NetworkRequestSubscriber : EventBus.Subscription {

    override fun sub(obj: Any?) {
        if (obj !is JSONObject) return
        if (CryptoUtil.containsSensitiveKey(obj)) return

        val appId = obj.optString("appId")
        val nid = obj.optString("nid")
        val url = obj.optString("url")
        val headers = obj.optJSONObject("header")
        val data = obj.optJSONObject("data") // 请求体
        // When method is absent, a body means 1 and no body means 0. Only 1 maps to POST; every
        // other value becomes GET.
        val methodInt = obj.optInt("method", if (data != null) 1 else 0)
        // Rows missing appId, nid or url are discarded. A missing time uses the current clock.
        val requestJson = if (appId.isNotEmpty() && nid.isNotEmpty() && url.isNotEmpty()) {
            val time = obj.optLong("time", System.currentTimeMillis())
            NetworkRequest(appId, nid, url, if (methodInt == 1) FilterType.POST else FilterType.GET, headers, data, time)
        } else null

        requestJson?.let {
            NetworkLogRepository.getInstance().addRequest(it)
        }
    }
}
