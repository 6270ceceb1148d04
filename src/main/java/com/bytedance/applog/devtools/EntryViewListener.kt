/*
 * Callback for a tap on the draggable entry view, which is passed to it.
 */
package com.bytedance.applog.devtools

interface EntryViewListener {
    fun onButtonClick(button: DraggableEntryView)
}
