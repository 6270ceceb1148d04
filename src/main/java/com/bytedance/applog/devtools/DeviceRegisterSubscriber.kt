/*
 * For each device registration payload, posts the whole payload as the app's meta and hands it to
 * MetaUpdaterHolder. Non-JSON and encrypted data are skipped.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * Forwards the device ids of a registered device to the app's meta and its id fields.
 */
object DeviceRegisterSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        AppStatusStore.get(CryptoUtil.extractAppId(data)).meta.postValue(data)
        MetaUpdaterHolder.update(data)
    }
}
