/*
 * Index of rows by app id and event id. add also appends the row to the event store. update moves
 * the statuses of the ids a bus payload lists, then reloads the store.
 */
package com.bytedance.applog.devtools

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The event rows by app and event id, so that the bus can move each one's local status.
 */
object EventState {
    private val rows = ConcurrentHashMap<String, EventRow>()

    fun add(row: EventRow) {
        // A second row with the same app and id replaces the first here, so later updates reach
        // only the newer row.
        rows["${row.appId()}:${row.eid}"] = row
        DevToolsViewModel.holder.get().add(row)
    }

    /**
     * Sets the status of every row named in the payload's eids; an uploaded row keeps its status.
     */
    fun update(data: JSONObject, status: EventLocalStatus) {
        if (CryptoUtil.isEncrypted(data)) return
        val appId = CryptoUtil.extractAppId(data)
        // Without an eids array nothing changes and no reload happens. Unknown ids are skipped.
        val eids = data.optJSONArray("eids") ?: return
        for (i in 0 until eids.length()) {
            val row = rows["$appId:${eids.optLong(i)}"] ?: continue
            if (row.localStatus != EventLocalStatus.UPLOADED) row.localStatus = status
        }
        DevToolsViewModel.holder.get().reload()
    }
}
