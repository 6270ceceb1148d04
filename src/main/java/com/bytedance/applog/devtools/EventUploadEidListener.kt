/*
 * Marks an event's local status as uploaded or failed from the upload result; a missing "success"
 * flag counts as failed.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

object EventUploadEidListener : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        EventState.update(data, if (data.optBoolean("success")) EventLocalStatus.UPLOADED else EventLocalStatus.UPLOAD_FAILED)
    }
}
