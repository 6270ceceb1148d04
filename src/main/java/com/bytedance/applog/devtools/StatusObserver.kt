/*
 * On each header change, updates the summary with the version and full-tracking flag, then
 * re-renders status using the latest stored meta for the appId.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.StatusFragment
import org.json.JSONObject

internal class StatusObserver(
    private val fragment: StatusFragment,
    private val trackEnabled: Boolean,
    private val appId: String
) : Observer<JSONObject> {

  override fun onChanged(header: JSONObject) {
    val appLogVersion = header.optString("AppLog版本号", "--")
    val summary: MutableMap<String, String> = LinkedHashMap()
    summary["版本号"] = appLogVersion
    summary["全埋点版本"] = if (trackEnabled) "是" else "否"
    fragment.summary.report(summary)
    val meta = AppStatusStore.get(appId).meta.value
    // Missing meta becomes an empty JSON object, so rendering still runs.
    StatusFragment.update(fragment, appId, trackEnabled, header, meta ?: JSONObject())
  }
}
