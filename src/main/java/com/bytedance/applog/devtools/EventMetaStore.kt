/*
 * Stores fetched event metadata per app id in private preferences, together with the save time in
 * milliseconds.
 */
package com.bytedance.applog.devtools

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.applog.devtools.provider.AppLifeCycleProvider
import org.json.JSONArray

object EventMetaStore {

    /**
     * Resolved on every access; while the application context is null, saving is silently skipped.
     */
    val prefs: SharedPreferences?
        get() = AppLifeCycleProvider.appContext?.getSharedPreferences("devtools_event_meta", Context.MODE_PRIVATE)

    fun saveEventMeta(appId: String, data: JSONArray) {
        prefs?.edit()?.putString("event_meta@$appId", data.toString())?.putLong("event_meta_ts@$appId", System.currentTimeMillis())?.apply()
    }
}
