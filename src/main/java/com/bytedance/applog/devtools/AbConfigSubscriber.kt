/*
 * Takes AB config payloads from the event bus and posts each app's config object to its abConfig.
 * Anything that is not a JSON object, or is marked encrypted, is skipped.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * The AB config replaces the last one; a payload without one clears it.
 */
object AbConfigSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        AppStatusStore.get(CryptoUtil.extractAppId(data)).abConfig.postValue(data.optJSONObject("config") ?: JSONObject())
    }
}
