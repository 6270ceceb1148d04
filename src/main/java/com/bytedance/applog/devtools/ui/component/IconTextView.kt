/*
 * setNum replaces the whole text with the number, so 12 shows "12"; the icon comes from the
 * layout.
 */
package com.bytedance.applog.devtools.ui.component

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A text with the icon its layout gives it; setNum shows a count.
 */
class IconTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setNum(num: Int) {
        text = num.toString()
    }
}
