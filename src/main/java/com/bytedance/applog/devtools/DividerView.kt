/*
 * Grey horizontal rule for a LinearLayout. It sets its own layout params, so it can be added
 * without any.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout

/**
 * A full-width line of lineWidth pixels, inset by horizontalMargin pixels on both sides.
 */
@SuppressLint("ViewConstructor")
class DividerView(context: Context, lineWidth: Int, horizontalMargin: Int) : View(context) {
    init {
        setBackgroundColor(Color.parseColor("#E5E6EB"))
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineWidth).apply {
            setMargins(horizontalMargin, 0, horizontalMargin, 0)
        }
    }
}
