/*
 * Dialog content that shows a JSONObject in a JsonView and routes its close button to a
 * CloseClickListener built from the dialog holder. It binds only when the inflated view is a
 * JsonView.
 */
package com.bytedance.applog.devtools

import android.view.View
import com.bytedance.applog.devtools.ui.component.JsonView
import org.json.JSONObject

class JsonViewContent(private val json: JSONObject) :
    DialogContent(R.layout.applog_devtools_jsonview) {
    override fun bindView(dialog: ActivityHolder, view: View) {
        if (view is JsonView) {
            view.setJson(json)
            view.setCloseOnClickListener(CloseClickListener(dialog))
        }
    }
}
