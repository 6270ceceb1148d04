package com.bytedance.applog.devtools

import android.view.View
import org.json.JSONObject

/**
 * Clears the log list: removes the lines when removeLogWhenClear is set, else only hides them.
 */
class LogClearClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val repository = LogRepository.holder.get()
        val size = repository.allLogs.size
        if (AppLogDevTools.removeLogWhenClear) {
            repository.allLogs.clear()
            repository.clearedCount = 0
        } else {
            repository.clearedCount = size
        }
        repository.reload()
        DevtoolsAppLog.logEvent("devtools_clear_log", JSONObject().put("size", size))
    }

    companion object {
        val instance = LogClearClickListener()
    }
}
