/*
 * Encrypted payloads are skipped, and the app is taken from the id in the payload.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * Remote settings are merged into the app's server config.
 */
object RemoteSettingsSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        val app = AppStatusStore.get(CryptoUtil.extractAppId(data))
        // Without a "config" object the payload changes nothing.
        data.optJSONObject("config")?.let { app.merge(app.serviceConfig, it) }
    }
}
