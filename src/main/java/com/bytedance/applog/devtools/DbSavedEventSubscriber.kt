/*
 * Marks the rows whose ids a saved-to-database payload lists as CACHED. EventState.update itself
 * skips encrypted payloads.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

object DbSavedEventSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data is JSONObject) EventState.update(data, EventLocalStatus.CACHED)
    }
}
