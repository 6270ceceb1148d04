/*
 * Encrypted payloads are skipped, and the app is looked up by the id taken from the payload.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * Each header the SDK sets (the user id among them) joins the app's common parameters.
 */
object HeaderSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        val app = AppStatusStore.get(CryptoUtil.extractAppId(data))
        // optString gives "" for a missing key, so a payload without a key changes nothing.
        val key = data.optString("key")
        // A missing value is stored as JSONObject.NULL, so the key still appears in the common
        // parameters.
        if (key.isNotEmpty()) app.merge(app.commonParams, JSONObject().put(key, data.opt("value") ?: JSONObject.NULL))
    }
}
