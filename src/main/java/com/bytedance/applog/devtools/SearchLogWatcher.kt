/*
 * Applies the search box text as the log repository's keyword on every edit and reloads the list.
 * Non-empty keywords are also reported as a usage event.
 */
package com.bytedance.applog.devtools

import android.text.Editable
import android.text.TextWatcher
import org.json.JSONObject

class SearchLogWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        s?.toString()?.also {
            LogRepository.holder.get().apply {
                keyword = it
                reload()
            }
            // Clearing the box reloads the list without reporting.
            if (it.isNotEmpty()) {
                DevtoolsAppLog.appLog?.onEventV3("devtools_search_log", JSONObject().apply {
                    put("key", it)
                })
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
