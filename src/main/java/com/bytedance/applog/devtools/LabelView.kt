/*
 * Draws one row of a grey label and a dark, copyable value; the value is read and set through
 * text.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A label and its value in one row; text is the value.
 */
@SuppressLint("ViewConstructor")
class LabelView(context: Context, label: String) : LinearLayout(context) {
    private val valueView = TextView(context)

    var text: String
        get() = valueView.text.toString()
        set(value) {
            valueView.text = value
        }

    init {
        // Padding is in raw pixels, not dp.
        setPadding(24, 12, 24, 12)
        addView(TextView(context).apply {
            text = label
            setTextColor(Color.parseColor("#86909C"))
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        valueView.setTextColor(Color.parseColor("#1D2129"))
        // Selectable, so the value can be copied.
        valueView.setTextIsSelectable(true)
        addView(valueView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f))
    }
}
