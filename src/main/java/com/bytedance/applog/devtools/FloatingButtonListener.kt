/*
 * Opens the dev-tools panel when the floating entry button is clicked.
 */
package com.bytedance.applog.devtools

class FloatingButtonListener : EntryViewListener {
  override fun onButtonClick(button: DraggableEntryView) {
    DevToolsPanel.instance.open()
  }
}
