/*
 * Handles the devtools-init bus event. It registers the app with its channel, posts an
 * initializing status and replaces the app's whole config with the payload's. It then starts a
 * background thread running EventMetaLoader for that app id.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

object DevtoolsInitSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        val appId = CryptoUtil.extractAppId(data)
        // A payload without "channel" is registered with "--".
        val channel = data.optString("channel", "--")
        AppStatusStore.register(appId, channel)
        AppStatusStore.get(appId).status.postValue("正在初始化...")
        val app = AppStatusStore.get(appId)
        data
            .optJSONObject("config")
            ?.let {
                app.config = it
                app.configLiveData.postValue(app.config)
            }
        // A new plain thread is started for every init event, so the loader's prefs reads and
        // network fetch stay off the bus thread.
        Thread(EventMetaLoader(appId)).start()
    }
}
