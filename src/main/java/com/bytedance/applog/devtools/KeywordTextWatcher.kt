/*
 * Drives the event list's keyword search from a search box and reports each search through
 * DevtoolsAppLog.
 */
package com.bytedance.applog.devtools

import android.text.Editable
import android.text.TextWatcher
import org.json.JSONObject

class KeywordTextWatcher : TextWatcher {
    /**
     * Every edit filters the event list again; only non-empty keywords are reported.
     */
    override fun afterTextChanged(s: Editable?) {
        // A null Editable leaves the filter as it was.
        val keyword = s?.toString() ?: return
        DevToolsViewModel.holder.get().apply {
            // The keyword is written before reload, so the reloaded list already uses it.
            this.keyword = keyword
            reload()
        }
        if (keyword.isNotEmpty()) {
            DevtoolsAppLog.logEvent("devtools_search_event", JSONObject().put("key", keyword))
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
