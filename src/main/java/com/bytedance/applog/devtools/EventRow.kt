/*
 * Wraps one reported event. Name and local time are read from its JSON, and typeCode feeds the
 * type filter. Validation against the app's EventValidator sets the metadata status, alias and
 * warning count. EventState and the bus change localStatus, and onMetaChanged revalidates the row
 * and refreshes the event store.
 */
package com.bytedance.applog.devtools

import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

/**
 * One event row: what the SDK reported of it, its local status as the bus moves it, and what the
 * validator finds in it. It is checked again whenever its app's event metadata changes.
 */
class EventRow(
    private val app: String,
    val eid: Long,
    val type: String,
    private val category: Int,
    val json: JSONObject
) {
    val name: String = json.optString("event")
    val timestamp: Long = json.optLong("local_time_ms")
    val formatter: ThreadLocal<SimpleDateFormat> = FORMATTER

    @Volatile
    var localStatus: EventLocalStatus = EventLocalStatus.CREATED

    /** Management status from the metadata; null when the event has no entry there. */
    var status: Int? = null
        private set
    var warningCount: Int = 0
        private set
    private var alias: String = name

    /** The value of the event screen's type filter: V3 events by category, others by type. */
    val typeCode: String
        get() = if (type == "EVENT_V3") "${type}_$category" else type

    init {
        // Declared after every property initializer, so validate's writes to status, alias and
        // warningCount are not overwritten by those initializers.
        validate()
    }

    fun appId(): String? = app

    fun alias(): String = alias

    /**
     * The validator's findings that are not empty: the name's under "event", each param's under
     * its key.
     */
    fun tips(): Map<String, String> {
        val validator = EventValidator.getInstance(app)
        val tips = LinkedHashMap<String, String>()
        // Null or empty findings are skipped. The name's tip comes first in the map's iteration
        // order.
        validator.validateEventName(name)?.let { if (it.isNotEmpty()) tips["event"] = it }
        json.optJSONObject("params")?.let { params ->
            for (key in params.keys()) {
                validator.validateProperty(name, key, params.opt(key))?.let { if (it.isNotEmpty()) tips[key] = it }
            }
        }
        return tips
    }

    private fun validate() {
        val definition = EventValidator.getInstance(app).events[name]
        status = definition?.status
        alias = definition?.cnName ?: name
        // Only findings that start with W: count as warnings.
        warningCount = tips().values.count { it.startsWith("W:") }
    }

    fun onMetaChanged() {
        validate()
        // Reloads the store so the list and the badge show the new warnings.
        DevToolsViewModel.holder.get().reload()
    }

    companion object {
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
         */
        val FORMATTER: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue() = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
        }
    }
}
