/*
 * One stateless listener is shared by every search box.
 */
package com.bytedance.applog.devtools

import android.view.KeyEvent
import android.widget.TextView

/**
 * The search boxes filter as they change, so the keyboard's action key is consumed and does nothing.
 */
class IgnoreEditorActionListener : TextView.OnEditorActionListener {
    /**
     * Returning true marks the action as handled, so the TextView skips its own handling of it.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean = true

    companion object {
        val instance = IgnoreEditorActionListener()
    }
}
