/*
 * One store is shared through holder. add appends a line and reloads, and any change to the filter
 * fields takes effect on the next reload.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData
import com.bytedance.applog.log.LogInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The log store: every line the SDK logged, and the current app's lines filtered and sorted as the
 * log screen asks.
 */
class LogRepository {
    /**
     * A copy-on-write list, so reload iterates a snapshot while add may append.
     */
    val allLogs: MutableList<LogInfo> = CopyOnWriteArrayList()

    /** Lines before this index were cleared from the screen but kept. */
    var clearedCount = 0

    /**
     * postValue lets reload run off the main thread; only the latest posted list is delivered.
     */
    val logs: MutableLiveData<List<LogInfo>> = MutableLiveData()

    var appId: String? = null
    var keyword = ""
    var module = -1

    /** The lowest level shown; -1 shows every level. */
    var level = -1
    var sortDirection = SortDirection.DESC

    fun add(log: LogInfo) {
        allLogs.add(log)
        reload()
    }

    fun reload() {
        // Cleared lines are dropped first, then the rest are filtered and sorted by time
        // ascending; DESC reverses that, putting the newest first.
        val shown = allLogs.drop(clearedCount).filter { matches(it) }.sortedBy { it.time }
        logs.postValue(if (sortDirection == SortDirection.DESC) shown.reversed() else shown)
    }

    /**
     * A null appId matches only logs without an app id.
     */
    fun matches(log: LogInfo): Boolean = log.appId == appId &&
        (module == -1 || log.module == module) &&
        log.level >= level &&
        (keyword.isEmpty() || log.message.contains(keyword, ignoreCase = true))

    companion object {
        val holder = Holder { LogRepository() }
    }
}
