/*
 * Posts the difference as text on the app's serverTimeDiff: a diff of 1500 becomes "1500ms", and a
 * missing diff gives "0ms". Encrypted payloads are skipped.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * Time sync: the server's clock minus the device's, in milliseconds.
 */
object ServerTimeSyncSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        AppStatusStore.get(CryptoUtil.extractAppId(data)).serverTimeDiff.postValue("${data.optLong("diff")}ms")
    }
}
