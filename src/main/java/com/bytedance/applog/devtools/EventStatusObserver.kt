/*
 * Observer of the app's SDK status string that writes the status into the event search box's hint,
 * after the fixed prefix.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.EventFragment

/**
 * The search box's hint tells the app's SDK status, since events are only collected once it is
 * initialized.
 */
class EventStatusObserver(private val fragment: EventFragment) : Observer<String> {
    override fun onChanged(value: String) {
        fragment.keyword.hint = "搜索事件（$value）"
    }
}
