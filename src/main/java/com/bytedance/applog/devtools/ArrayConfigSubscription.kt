/*
 * Array-valued config payloads from the bus are merged into the app's serviceConfig under the
 * subscription's key. Priority config and sampling config use one subscriber each.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * An array config goes into the app's server config under the name it is published with.
 */
open class ArrayConfigSubscription(private val key: String) : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        val app = AppStatusStore.get(CryptoUtil.extractAppId(data))
        // Example: config [x] on the priority subscriber merges {priority_config:[x]} and keeps
        // any sampling_config already there. Without an array, nothing is posted.
        data.optJSONArray("config")?.let { app.merge(app.serviceConfig, JSONObject().put(key, it)) }
    }
}

object PriorityConfigSubscriber : ArrayConfigSubscription("priority_config")

object SamplingConfigSubscriber : ArrayConfigSubscription("sampling_config")
