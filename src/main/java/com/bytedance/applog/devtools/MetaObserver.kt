/*
 * Re-renders the status fragment each time an app's meta JSON changes, pairing it with the latest
 * header stored for the same appId.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.StatusFragment
import org.json.JSONObject

internal class MetaObserver(
    private val fragment: StatusFragment,
    private val appId: String,
    private val detailed: Boolean
) : Observer<JSONObject> {
  override fun onChanged(meta: JSONObject) {
    StatusFragment.update(
        fragment, appId,
        detailed, AppStatusStore.get(appId).header.value, meta
    )
  }
}
