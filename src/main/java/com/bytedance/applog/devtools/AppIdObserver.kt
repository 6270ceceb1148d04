package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.IAppLogInstance

class AppIdObserver<T>(val instance: IAppLogInstance) : Observer<Any?> {
    /**
     * Null or empty ids are ignored. Each accepted id registers another domain observer that is
     * never removed here.
     */
    override fun onChanged(appId: Any?) {
        appId as String?
        if (appId == null || appId.isEmpty()) return
        AppStatusStore.get(appId).domainConfigLiveData.observeForever(DomainConfigObserver(this))

        // Queued events are flushed before the from_app headers are switched to the new id.
        DevtoolsAppLog.appLog?.flush()
        instance.setHeaderInfo("from_app_id", appId)
        // Headers are set only for values already present; a missing value leaves the previous
        // id's header as it was.
        AppStatusStore.get(appId).channelLiveData.value?.also {
            instance.setHeaderInfo("from_app_channel", it)
        }
        AppStatusStore.get(appId).ssid.value?.also {
            instance.setHeaderInfo("from_app_ssid", it)
        }
        AppStatusStore.get(appId).did.value?.also {
            instance.setHeaderInfo("from_app_did", it)
        }
        AppStatusStore.get(appId).bdDid.value?.also {
            instance.setHeaderInfo("from_app_bd_did", it)
        }
    }
}
