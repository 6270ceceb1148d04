/*
 * Returning false marks no touch as handled, so the view and the popup process every touch
 * normally.
 */
package com.bytedance.applog.devtools

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Lets every touch through to the popup, whose background makes a touch outside dismiss it.
 */
object PopupTouchInterceptor : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}
