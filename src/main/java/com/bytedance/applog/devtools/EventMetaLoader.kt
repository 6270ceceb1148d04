/*
 * Loads event metadata for one app, on whatever thread runs it. It prefers a cached copy in
 * EventMetaStore.prefs and otherwise fetches it from EventMetaRepository and caches the result. A
 * non-empty result is posted to that app's eventMetaLiveData.
 */
package com.bytedance.applog.devtools

import android.util.Log
import org.json.JSONArray

class EventMetaLoader(
    private val appId: String
) : Runnable {
    override fun run() {
        var savedEventMeta: JSONArray? = null
        EventMetaStore.prefs?.let { sp ->
            val key = "event_meta@$appId"
            val tsKey = "event_meta_ts@$appId"
            val ts = sp.getLong(tsKey, -1L)
            // A missing timestamp (−1) makes diff huge, so the cache counts as stale; a stored
            // timestamp later than now gives a negative diff and counts as fresh.
            val diff = System.currentTimeMillis() - ts
            // Cached event meta is only used for six hours
            if (diff <= 21600000) {
                val json = sp.getString(key, "")
                if (!json.isNullOrEmpty()) {
                    try {
                        savedEventMeta = JSONArray(json)
                    } catch (e: Throwable) {
                        // A corrupt cached string is logged and treated as absent, which falls
                        // through to a fetch.
                        Log.e("getLocalEventMeta", "error", e)
                    }
                }
            }
        }
        if (savedEventMeta == null || savedEventMeta.length() == 0) {
            val meta = EventMetaRepository.instance.fetchEventMeta(appId, false)
            if (meta.length() > 0) {
                EventMetaStore.saveEventMeta(appId, meta)
                savedEventMeta = meta
            } else {
                // An empty fetch is not cached and nothing is posted, so observers keep their
                // previous meta.
                savedEventMeta = JSONArray()
            }
        }

        if (savedEventMeta.length() > 0) {
            AppStatusStore.get(appId).eventMetaLiveData.postValue(savedEventMeta)
        }
    }
}
