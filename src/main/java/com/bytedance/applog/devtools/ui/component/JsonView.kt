/*
 * Two children in a column: a close button, hidden until setCloseOnClickListener is called, above
 * the JSON text. setJson is bind with indented, selectable text.
 */
package com.bytedance.applog.devtools.ui.component

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows a JSON object or array as text; a close button appears once it has a listener.
 */
class JsonView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val closeView = TextView(context)
    private val jsonText = TextView(context)

    init {
        orientation = VERTICAL
        closeView.text = "关闭"
        closeView.setPadding(24, 12, 24, 12)
        closeView.setTextColor(Color.parseColor("#165DFF"))
        // GONE rather than INVISIBLE, so no space is kept above the JSON until a close listener is
        // set.
        closeView.visibility = View.GONE
        addView(closeView)
        jsonText.typeface = Typeface.MONOSPACE
        jsonText.textSize = 12f
        jsonText.setTextColor(Color.parseColor("#1D2129"))
        jsonText.setPadding(24, 0, 24, 0)
        addView(jsonText)
    }

    /** Compact puts it on one line, else it is indented; selectable lets the text be selected. */
    fun bind(json: Any, compact: Boolean, selectable: Boolean) {
        // compact takes precedence over the value's type; only objects and arrays are indented, by
        // two spaces.
        jsonText.text = when {
            compact -> json.toString()
            json is JSONObject -> json.toString(2)
            json is JSONArray -> json.toString(2)
            else -> json.toString()
        }
        jsonText.setTextIsSelectable(selectable)
    }

    fun setJson(json: JSONObject) {
        bind(json, false, true)
    }

    fun setPaddingVertical(padding: Int) {
        // Only the top and bottom change; the side padding is kept.
        jsonText.setPadding(jsonText.paddingLeft, padding, jsonText.paddingRight, padding)
    }

    fun setJsonBackground(resId: Int) {
        // The background goes on the text, not the whole view, so the close button is unaffected.
        jsonText.setBackgroundResource(resId)
    }

    fun setCloseOnClickListener(listener: OnClickListener) {
        // Showing and wiring happen together, so a visible close button always has a listener.
        closeView.visibility = View.VISIBLE
        closeView.setOnClickListener(listener)
    }
}
