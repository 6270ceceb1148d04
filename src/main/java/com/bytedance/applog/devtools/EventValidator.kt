/*
 * Checks event names and property values against per-app event definitions and returns coded
 * messages. Null or an empty string means no issue, a "W:" prefix marks a warning and a "T:"
 * prefix marks a new-item tip. One validator is kept per app id. Its events map starts empty, and
 * while it is empty only key format is checked.
 */
package com.bytedance.applog.devtools

import java.util.Locale

class EventValidator(val appId: String) {
    val events: MutableMap<String, EventDefinition> = mutableMapOf()

    companion object {
        private val instances: MutableMap<String, EventValidator> = mutableMapOf()

        // Double-checked creation returns the same validator for repeated ids.
        fun getInstance(appId: String): EventValidator {
            if (!instances.containsKey(appId)) {
                synchronized(instances) {
                    if (!instances.containsKey(appId)) {
                        instances[appId] = EventValidator(appId)
                    }
                }
            }
            return instances[appId]!!
        }
    }

    fun getEventKeys(event: String): List<String> = events[event]?.params?.keys?.toList() ?: emptyList()

    fun validateEventName(name: String): String? {
        // The name is upper-cased before lookup, so the caller's casing doesn't matter.
        if (name.uppercase() in ReservedEventNames.reservedEvents) {
            return null  // Reserved events are always valid
        }

        // Without metadata, a well-formed name falls through to return "" and a malformed one
        // returns a warning.
        if (events.isEmpty()) {
            validateKeyFormat(name)?.let { keyError ->
                return "W:$keyError"
            }
        } else if (!events.containsKey(name)) {
            // New event - check key format
            validateKeyFormat(name)?.let { keyError ->
                return "W:新增事件${if (events.isEmpty()) "（未获取到元数据）" else ""}，且$keyError"
            }
            return "T:新增事件${if (events.isEmpty()) "（未获取到元数据）" else ""}"
        }

        val event = events[name]
        // A known event with status 0 is treated as disabled; any other status passes.
        if (event?.status == 0) return "W:事件已被禁用"
        return ""
    }

    fun validateKeyFormat(key: String): String? {
        if (!ReservedEventNames.eventNamePattern.matches(key)) {
            return "KEY不合法（支持字母数字._-，且不超过255个字符）"
        }

        // Names starting with $ or a double underscore are rejected even when the pattern accepts
        // them.
        if (key.startsWith("$") || key.startsWith("__")) {
            return "KEY与系统预留KEY名规则冲突"
        }
        return null
    }

    fun validateProperty(event: String, property: String, value: Any?): String? {
        if (event.uppercase() in ReservedEventNames.reservedEvents) {
            return null  // Reserved event properties are always valid
        }

        if (property in ReservedEventNames.internalKeys) {
            return null  // Internal properties are always valid
        }

        if (events.isEmpty()) {
            return validateKeyFormat(property)?.let { "W:$it" } ?: ""
        }

        val eventDef = events[event]
        if (eventDef == null) return ""  // Unknown event, skip validation

        if (!eventDef.params.containsKey(property)) {
            validateKeyFormat(property)?.let { keyError ->
                return "W:新增属性，且$keyError"
            }
            return "T:新增属性"
        }

        val paramDef = eventDef.params[property] ?: return ""
        // The type is compared upper-cased; a null or unlisted type accepts any value.
        val expectedType = paramDef.type?.uppercase()

        when (expectedType) {
            "STRING" -> if (value !is String) {
                return "W:属性值类型错误:String，上报后会被强制转换"
            }
            "INT" -> if (value !is Int) {
                // INT accepts any value whose text parses as a double. For example, a Long 5 or
                // the string "3.5" passes, while "abc" warns, and a null value becomes "null" and
                // warns.
                try {
                    value.toString().toDouble()
                } catch (e: Throwable) {
                    return "W:属性值类型错误:Integer"
                }
            }
            "BOOLEAN" -> if (listOf("true", "false").contains(value.toString().lowercase()).not()) {
                return "W:属性值类型错误:Boolean"
            }
        }

        return ""
    }

}
