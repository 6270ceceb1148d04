/*
 * Handles config-update bus events by merging the payload's "config" object into the stored config
 * of the app it names. Payloads that are not JSONObject or are encrypted are dropped.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

object ConfigUpdateSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        val appId = CryptoUtil.extractAppId(data)

        val app = AppStatusStore.get(appId)
        // Keys already present are overwritten and others are kept, so this merges rather than
        // replaces; with no "config" object nothing is posted.
        data.optJSONObject("config")?.let {
            for (key in it.keys()) {
                app.config.put(key, it.opt(key))
            }
            app.configLiveData.postValue(app.config)
        }
    }
}
