/*
 * A single listener instance is shared through instance by the log screen's clear button.
 */
package com.bytedance.applog.devtools

import android.view.View

/**
 * Clears the log list: removes the lines when removeLogWhenClear is set, else only hides them.
 */
class LogClearClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val repository = LogRepository.holder.get()
        // The size is read before clearing, so a hidden clear covers exactly the lines present at
        // the tap.
        val size = repository.allLogs.size
        if (AppLogDevTools.removeLogWhenClear) {
            repository.allLogs.clear()
            repository.clearedCount = 0
        } else {
            // With 10 lines, for example, clearedCount becomes 10; reload drops those 10, and an
            // 11th line still shows.
            repository.clearedCount = size
        }
        repository.reload()
    }

    companion object {
        val instance = LogClearClickListener()
    }
}
