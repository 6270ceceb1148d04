/*
 * Marks an app as initialized when the bus delivers its id. Any non-null payload is cast to
 * String, so another type throws here. The crypto helper is loaded before that cast. The literal
 * id "YOUR_DEVTOOLS_APP_ID" gets no status.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus

object InitializedSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data == null) return
        CryptoUtil.ensureLoaded()
        val appId = data as String
        if (appId == "YOUR_DEVTOOLS_APP_ID") return
        AppStatusStore.get(appId).status.postValue("已初始化")
    }
}
