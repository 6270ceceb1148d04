/*
 * One object is shared by every menu row, since it keeps no state.
 */
package com.bytedance.applog.devtools

import android.view.MotionEvent
import android.view.View

/**
 * A hovered menu item is shown selected.
 */
object PopupItemHoverListener : View.OnHoverListener {
    override fun onHover(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_HOVER_ENTER -> v.isSelected = true
            MotionEvent.ACTION_HOVER_EXIT -> v.isSelected = false
        }
        // Returning false leaves the hover to the view's own handling as well.
        return false
    }
}
