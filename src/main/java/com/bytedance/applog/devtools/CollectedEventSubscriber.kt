/*
 * Turns collected-event payloads from the bus into event rows. Payloads without an event object
 * are dropped.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * An event the SDK received joins the event store as collected.
 */
object CollectedEventSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        val event = data.optJSONObject("event") ?: return
        // Missing fields default to eid 0, type EVENT_V3 and category 0.
        val row = EventRow(
            CryptoUtil.extractAppId(data), data.optLong("eid"),
            data.optString("type", "EVENT_V3"), data.optInt("category"), event
        )
        // The status is set before add, so the reload that add triggers already lists the row as
        // collected.
        row.localStatus = EventLocalStatus.COLLECTED
        EventState.add(row)
    }
}
