/*
 * Handles the refresh-metadata click. When there is a current appId with stored auth keys, it
 * shows a progress dialog and fetches event metadata on a background thread. It then saves and
 * posts any result and shows a toast with the outcome.
 */
package com.bytedance.applog.devtools

import android.app.ProgressDialog
import android.view.View
import android.widget.Toast
import com.bytedance.applog.devtools.ui.EventFragment
import org.json.JSONArray

internal class MetaRefreshListener(val fragment: EventFragment) : View.OnClickListener {
  override fun onClick(v: View?) {
    val appId = AppContext.currentAppId.value ?: return
    // Without keys nothing is fetched, and the user is asked to set AK and SK first.
    if (!EventMetaRepository.authKeys.containsKey(appId)) {
      Toast.makeText(fragment.context, "获取元数据前请先设置AK&SK", Toast.LENGTH_LONG).show()
      return
    }

    val dialog = ProgressDialog(fragment.context)
    dialog.setMessage("正在获取元数据...")
    dialog.show()

    Thread(MetaFetchTask(appId, dialog, this)).start()
  }

  class MetaFetchTask(
      private val appId: String,
      private val dialog: ProgressDialog,
      private val listener: MetaRefreshListener
  ) : Runnable {
    override fun run() {
      var eventMeta: JSONArray = EventMetaRepository.instance
          .fetchEventMeta(appId, true)
      if (eventMeta.length() > 0) {
        EventMetaStore.saveEventMeta(appId, eventMeta)
      } else {
        eventMeta = JSONArray()
      }
      // The result is posted only when it is not empty, so an empty fetch leaves the earlier
      // metadata in place.
      if (eventMeta.length() > 0) {
        AppStatusStore.get(appId).eventMetaLiveData.postValue(eventMeta)
        // Toasts run on the UI thread through the held activity. If no activity is held, no toast
        // appears.
        ActivityHolder.instance.activityRef?.get()?.runOnUiThread {
          Toast.makeText(listener.fragment.context, "元数据已刷新", Toast.LENGTH_SHORT).show()
        }
      } else {
        ActivityHolder.instance.activityRef?.get()?.runOnUiThread {
          Toast.makeText(listener.fragment.context, "未获取到任何元数据", Toast.LENGTH_SHORT)
              .show()
        }
      }
      dialog.dismiss()
    }
  }
}
