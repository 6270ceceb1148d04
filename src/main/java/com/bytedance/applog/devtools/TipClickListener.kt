/*
 * Reports a tip-shown event through the panel's analytics on each click, tagged with the first
 * character of tipType.
 */
package com.bytedance.applog.devtools

import android.view.View
import com.bytedance.applog.devtools.jsonviewer.JsonViewer
import org.json.JSONObject

open class TipClickListener(viewer: JsonViewer, private val tipType: String) : View.OnClickListener {
  override fun onClick(v: View?) {
    val params = JSONObject()
    // An empty tipType makes substring throw, and the event is then sent without tip_type.
    try {
      params.put("tip_type", tipType.substring(0, 1))
    } catch (ignored: Throwable) {
    }
    DevtoolsAppLog.appLog?.onEventV3("devtools_validator_tip_show", params)
  }
}
