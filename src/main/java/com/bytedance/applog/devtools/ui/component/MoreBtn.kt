/*
 * A text view used as a button; setListener only installs the given listener as its click listener
 * and adds nothing else.
 */
package com.bytedance.applog.devtools.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/**
 * The button that opens a screen's further filters.
 */
class MoreBtn(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setListener(listener: View.OnClickListener) {
        setOnClickListener(listener)
    }
}
