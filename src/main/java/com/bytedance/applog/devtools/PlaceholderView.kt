/*
 * A centred grey text with fixed pixel padding, shown in place of a card's content.
 */
package com.bytedance.applog.devtools

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

/**
 * Stands in a card that has nothing to show.
 */
class PlaceholderView(context: Context) : TextView(context) {
    init {
        text = "暂无数据"
        gravity = Gravity.CENTER
        setPadding(24, 24, 24, 24)
        setTextColor(Color.parseColor("#86909C"))
    }
}
