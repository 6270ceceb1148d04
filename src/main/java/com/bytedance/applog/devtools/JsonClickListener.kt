package com.bytedance.applog.devtools

/**
 * Copies a card's JSON value, indented.
 */
class JsonClickListener(private val value: Any) : CopyProvider {
    /**
     * toString(2) indents by two spaces; any other value is copied as its plain string.
     */
    override fun copyText(): String = when (value) {
        is org.json.JSONObject -> value.toString(2)
        is org.json.JSONArray -> value.toString(2)
        else -> value.toString()
    }
}
