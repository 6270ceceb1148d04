/*
 * Keeps a DropMenu's items in step with a LiveData list; setItems keeps or resets the shown item.
 */
package com.bytedance.applog.devtools.ui

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.component.DropMenu

/**
 * Puts each posted list of labels into the menu.
 */
class DropMenuObserver(private val menu: DropMenu) : Observer<List<String>> {
    override fun onChanged(value: List<String>) {
        menu.setItems(value)
    }
}
