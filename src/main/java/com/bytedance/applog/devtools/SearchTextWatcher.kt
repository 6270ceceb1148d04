/*
 * Filters the network request list as the user types. Every edit stores the full text as the
 * repository's url filter and refreshes the list. Non-empty text is also reported as a
 * "devtools_search_net" event with the text under "key".
 */
package com.bytedance.applog.devtools

import android.text.Editable
import android.text.TextWatcher
import org.json.JSONObject

class SearchTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Kotlin's nullable toString turns a null Editable into the text "null".
        val str = s.toString()
        val network = NetworkLogRepository.getInstance()
        network.urlFilter = str
        network.refreshList()

        if (str.isNotEmpty()) {
            val options = JSONObject()
            options.put("key", str)
            // Skipped silently when appLog is null.
            DevtoolsAppLog.appLog?.onEventV3("devtools_search_net", options)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
}
