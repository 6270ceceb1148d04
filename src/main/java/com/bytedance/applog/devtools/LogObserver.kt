/*
 * Hands each posted log list to LogAdapter and rebinds every row, since the whole list may change.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.log.LogInfo

class LogObserver(private val adapter: LogAdapter) : Observer<List<LogInfo>> {
    override fun onChanged(value: List<LogInfo>) {
        adapter.logs = value
        adapter.notifyDataSetChanged()
    }
}
