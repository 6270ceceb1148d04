/*
 * Holds every event row in arrival order. On each add or status change it republishes three
 * things: the current app's rows that pass the filter fields, the type options present, and the
 * warning count. The event screen sets the filter fields and calls reload. LiveData posts let rows
 * arrive from any thread.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData
import com.bytedance.applog.devtools.ui.EventFragment
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The event store: every row the bus reported, and the current app's rows filtered and sorted as
 * the event screen asks.
 */
class DevToolsViewModel {
    /**
     * Copy-on-write, so reload can iterate while rows are added from bus threads.
     */
    val allEvents: MutableList<EventRow> = CopyOnWriteArrayList()

    /** Rows before this index were cleared from the screen but kept. */
    var clearedCount = 0

    val events: MutableLiveData<List<EventRow>> = MutableLiveData()
    val types: MutableLiveData<List<String>> = MutableLiveData()

    /** The number of the current app's rows with warnings, cleared ones aside, for the floating button's badge. */
    val buttonState: MutableLiveData<Int> = MutableLiveData()

    var appId: String? = null
    var keyword = ""
    var searchScope = EventSearchScope.ALL
    var eventType = ""
    var sortDirection = SortDirection.DESC
    var localStatus = -1
    var remoteStatus = -1

    fun add(row: EventRow) {
        allEvents.add(row)
        reload()
    }

    fun reload() {
        // Before the event screen sets appId, the badge counts the current app's rows.
        val id = appId ?: AppContext.currentAppId.value
        // Example: with five rows and clearedCount 2, only the last three rows are considered.
        val rows = allEvents.drop(clearedCount).filter { it.appId() == id }
        val shown = rows.filter { matches(it) }.sortedBy { it.timestamp }
        // Rows are sorted oldest first by local time, then reversed for DESC, so the default order
        // is newest first.
        events.postValue(if (sortDirection == SortDirection.DESC) shown.reversed() else shown)
        val codes = rows.map { it.typeCode }.toSet()
        // Type options whose value is empty are always kept; the others are kept only when some
        // row of the app has that code.
        types.postValue(EventFragment.eventTypes.filter { it.value.isEmpty() || it.value in codes }.keys.toList())
        // Warnings are counted over all the app's uncleared rows, not only the rows the filters
        // show.
        buttonState.postValue(rows.count { it.warningCount > 0 })
    }

    fun matches(row: EventRow): Boolean {
        if (keyword.isNotEmpty()) {
            val text = if (searchScope == EventSearchScope.NAME) row.name else row.json.toString()
            if (!text.contains(keyword, ignoreCase = true)) return false
        }
        if (eventType.isNotEmpty() && row.typeCode != eventType) return false
        // -1 means no filter; otherwise the value is an EventLocalStatus ordinal.
        if (localStatus != -1 && row.localStatus.ordinal != localStatus) return false
        // A row with no metadata has a null status, which never equals the filter, so it is left
        // out once a remote status is chosen.
        if (remoteStatus != -1 && row.status != remoteStatus) return false
        return true
    }

    companion object {
        val holder = Holder { DevToolsViewModel() }
    }
}
