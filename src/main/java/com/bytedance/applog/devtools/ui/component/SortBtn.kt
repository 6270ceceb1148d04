/*
 * A text view that shows the time sort direction as a label with an arrow and reverses it on each
 * tap. setDirection keeps the field and label in step, and the click handler reverses the
 * direction before passing the new value on.
 */
package com.bytedance.applog.devtools.ui.component

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.bytedance.applog.devtools.SortDirection
import com.bytedance.applog.devtools.SortDirectionListener

/**
 * Shows the time sort direction; a tap turns it and tells the listener.
 */
class SortBtn(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    /**
     * Starts descending, but the label stays as the layout set it until setDirection is first
     * called.
     */
    var direction = SortDirection.DESC
        private set

    fun setDirection(direction: SortDirection) {
        this.direction = direction
        text = if (direction == SortDirection.DESC) "时间 ↓" else "时间 ↑"
    }

    fun setListener(listener: SortDirectionListener) {
        setOnClickListener {
            setDirection(direction.reversed())
            listener.onDirectionChanged(direction)
        }
    }
}
