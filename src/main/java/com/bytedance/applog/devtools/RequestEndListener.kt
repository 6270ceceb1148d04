/*
 * Payloads with sensitive keys are dropped before they reach the repository.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * Completes the request begun under the same nid with what the server answered.
 */
object RequestEndListener : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.containsSensitiveKey(data)) return
        // A missing code becomes -1, which lies outside 200..299. An absent response passes null
        // rather than "", responseBytes passes only when it is a byte array, and a missing
        // duration passes 0.
        NetworkLogRepository.getInstance().completeRequest(
            data.optString("appId"), data.optString("nid"), data.optInt("code", -1),
            if (data.has("response")) data.optString("response") else null,
            data.opt("responseBytes") as? ByteArray, data.optJSONObject("header"), data.optLong("duration")
        )
    }
}
