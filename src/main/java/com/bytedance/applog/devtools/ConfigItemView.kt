/*
 * A config row view inflated into itself. Screens set its label at construction and then fill
 * either the switch part (icon, value text, isChecked) or the text part, using setText for plain
 * text and setJson for a JSON tree.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.applog.devtools.ui.component.JsonView

/**
 * One config entry: its key, then either a switch row (icon and on/off label) or its value as text
 * or JSON. A tip marks the key and shows its message when tapped.
 */
@SuppressLint("ViewConstructor")
class ConfigItemView(context: Context, label: String) : FrameLayout(context) {
    val switchLayout: LinearLayout
    val textLayout: FrameLayout
    val valueText: TextView
    val iconView: ImageView
    var isChecked = false
    private val tipView: TextView
    private val textView: TextView

    init {
        // Inflates with this view as root and attaches the result, so the lookups below find the
        // layout's views among this view's children.
        inflate(context, R.layout.applog_devtools_config_item, this)
        findViewById<TextView>(R.id.label).text = label
        tipView = findViewById(R.id.tip)
        switchLayout = findViewById(R.id.switch_layout)
        textLayout = findViewById(R.id.text_layout)
        valueText = findViewById(R.id.value)
        iconView = findViewById(R.id.icon)
        textView = findViewById(R.id.text)
    }

    fun setTip(tip: String) {
        tipView.visibility = View.VISIBLE
        // The popup is attached to the tip view, which is made visible first.
        MessagePopup(tipView, tip, null)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setJson(json: Any) {
        // Removes whatever textLayout held, so repeated calls leave a single JsonView.
        textLayout.removeAllViews()
        textLayout.addView(JsonView(context, null).apply { bind(json, false, true) })
    }
}
