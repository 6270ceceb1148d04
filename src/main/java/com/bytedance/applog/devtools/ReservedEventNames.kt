package com.bytedance.applog.devtools

/**
 * The names that the validator lets through or checks keys against.
 */
object ReservedEventNames {
    /** Events the SDK itself sends at app launch and exit, in upper case. */
    val reservedEvents: Set<String> = setOf("LAUNCH", "TERMINATE")

    /** Letters, digits, "." "_" "-" and "$", 1 to 255 characters. */
    val eventNamePattern: Regex = Regex("^[\$A-Za-z0-9._-]{1,255}$")

    /** Params the SDK adds to events itself. */
    val internalKeys: Set<String> = setOf("event_index", "local_time_ms", "session_id")
}
