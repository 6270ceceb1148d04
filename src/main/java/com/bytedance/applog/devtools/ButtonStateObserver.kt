/*
 * Observer of the event store's badge count that sets it on the floating button; nothing happens
 * while the manager has no button.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer

/**
 * Shows the event store's count of events with warnings on the floating button's badge.
 */
class ButtonStateObserver(private val fb: FloatingButtonManager) : Observer<Int> {
    override fun onChanged(value: Int) {
        fb.button?.setBadge(value)
    }
}
