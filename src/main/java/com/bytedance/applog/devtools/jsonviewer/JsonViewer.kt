/*
 * bind rebuilds the whole view on every call. Tip rows come first, in the map's iteration order,
 * followed by the indented JSON in monospace, selectable text.
 */
package com.bytedance.applog.devtools.jsonviewer

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.applog.devtools.TipClickListener
import org.json.JSONObject

/**
 * Shows an event's JSON and, under it, a row for each validator tip: a warning ("W:") in orange, a
 * hint ("T:") in blue. A tap on a row shows its message.
 */
class JsonViewer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    fun bind(json: JSONObject, tips: Map<String, String>) {
        // Clearing first keeps rows from stacking when bind is called again.
        removeAllViews()
        for ((key, tip) in tips) {
            // Any tip without the "W:" prefix is drawn as a hint.
            val warning = tip.startsWith("W:")
            addView(TextView(context).apply {
                text = "${if (warning) "警告" else "提示"} · $key"
                setPadding(24, 8, 24, 8)
                setTextColor(Color.parseColor(if (warning) "#FF7D00" else "#165DFF"))
                // A tap expands the row with the tip's message, minus its two prefix characters,
                // so "W:too long" shows "too long". The tap is then passed on to
                // TipClickListener's own handling.
                setOnClickListener(object : TipClickListener(this@JsonViewer, tip) {
                    override fun onClick(v: View?) {
                        text = "${if (warning) "警告" else "提示"} · $key：${tip.substring(2)}"
                        super.onClick(v)
                    }
                })
            })
        }
        addView(TextView(context).apply {
            text = json.toString(2)
            typeface = Typeface.MONOSPACE
            textSize = 12f
            setPadding(24, 12, 24, 12)
            setTextIsSelectable(true)
        })
    }
}
