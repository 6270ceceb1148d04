/*
 * A row view that inflates a label-and-text layout into itself and fills it from constructor
 * arguments, coloring only the text.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The class has no XML inflation constructor, which this lint suppression allows.
 */
@SuppressLint("ViewConstructor")
class StatusCheckItem(
    context: Context,
    label: String,
    text: String,
    textColor: Int
) : FrameLayout(context) {
  init {
    inflate(context, R.layout.applog_devtools_status_check_item, this)
    val labelView: TextView = findViewById(R.id.label)
    val textView: TextView = findViewById(R.id.text)
    labelView.text = label
    textView.text = text
    textView.setTextColor(textColor)
  }
}
