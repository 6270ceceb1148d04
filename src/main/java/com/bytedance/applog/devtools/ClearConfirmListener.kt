/*
 * Clears the event list in two steps. The first click opens a confirm dialog, and its positive
 * button runs the shared ClearActionListener. That listener either empties the store or records
 * how many rows to hide, then reloads.
 */
package com.bytedance.applog.devtools

import android.view.View

/** 点击清空按钮 */
internal class ClearConfirmListener : View.OnClickListener {

  override fun onClick(v: View?) {
    ActivityHolder.instance.showDialog(
        title = "确认清空列表？",
        message = "确认后事件将清空",
        posText = "清空",
        negText = "取消",
        posLis = ClearActionListener.instance
    )
  }

  class ClearActionListener : View.OnClickListener {

    override fun onClick(v: View?) {
      val eventStore = DevToolsViewModel.holder.get()
      if (AppLogDevTools.removeEventWhenClear) {
        eventStore.allEvents.clear()
        // The hidden rows are gone too, so none of the rows that come next is hidden.
        eventStore.clearedCount = 0
      } else {
        // Nothing is deleted. With 12 stored events, clearedCount becomes 12, so those 12 rows are
        // hidden.
        eventStore.clearedCount = eventStore.allEvents.size
      }
      eventStore.reload()
    }

    companion object {

      val instance = ClearActionListener()
    }
  }

  companion object {
    val instance = ClearConfirmListener()
  }
}
