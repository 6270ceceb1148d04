/*
 * Encrypted payloads are skipped, and both values are posted, so observers receive them on the
 * main thread.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * A started SDK reports its status header (version and the like) and its domain config.
 */
object StartedStatusSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        val app = AppStatusStore.get(CryptoUtil.extractAppId(data))
        // Each part is posted only when present, leaving the other part's last value untouched.
        data.optJSONObject("header")?.let { app.header.postValue(it) }
        data.optJSONObject("domain")?.let { app.domainConfigLiveData.postValue(it) }
    }
}
