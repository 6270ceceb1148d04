/*
 * Plain holders for one event's metadata entry. params are keyed by parameter name, and each
 * parameter has a type that may be null.
 */
package com.bytedance.applog.devtools

/**
 * An event's metadata: its Chinese name, its management status (0 is disabled) and its params.
 */
class EventDefinition(
    val name: String,
    val cnName: String,
    val status: Int,
    val params: Map<String, EventParam>
)

class EventParam(val name: String, val type: String?)
