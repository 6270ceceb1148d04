/*
 * Meta entries that are not objects or have an empty "name" are skipped. Params with empty names
 * are dropped and repeated names keep the last type. A missing "cn_name" falls back to the event
 * name, and a missing "status" to 1. Each definition overwrites any earlier one of the same name.
 * Definitions that are absent from the new meta stay in the validator, because the map is never
 * cleared.
 */
package com.bytedance.applog.devtools

import android.util.Log
import androidx.lifecycle.Observer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Rebuilds this app's EventValidator definitions from the posted meta, then checks the rows again.
 */
class EventMetaObserver(private val appId: String) : Observer<JSONArray?> {
    override fun onChanged(meta: JSONArray?) {
        val eventValidator = EventValidator.getInstance(appId)
        Log.i("EventValidator", "Set ${meta?.length() ?: 0} event meta to ${eventValidator.appId}...")
        meta?.let {
            for (i in 0 until it.length()) {
                val eItem = it.optJSONObject(i)
                eItem?.let {
                    val eventName = it.optString("name")
                    if (eventName.isNotEmpty()) {
                        // LinkedHashMap keeps params in the order the meta lists them.
                        val params = LinkedHashMap<String, EventParam>()
                        val paramsArray = it.optJSONArray("params")
                        paramsArray?.let {
                            for (j in 0 until it.length()) {
                                val pItem = it.optJSONObject(j) ?: continue
                                val paramName = pItem.optString("name")
                                if (paramName.isNotEmpty()) {
                                    val paramType = pItem.optString("value_type")
                                    params[paramName] = EventParam(paramName, paramType)
                                }
                            }
                        }

                        val eventCNName = it.optString("cn_name", eventName)
                        eventValidator.events[eventName] = EventDefinition(
                            eventName,
                            eventCNName,
                            it.optInt("status", 1),
                            params
                        )
                    }
                }
            }
        }

        // The rows are checked again even when meta is null.
        for (row in DevToolsViewModel.holder.get().allEvents) {
            // Each row of the shared view model re-evaluates itself against the updated
            // definitions.
            row.onMetaChanged()
        }
    }
}
