/*
 * Reacts to changes of the selected app id. It re-points a domain-config observer at that app's
 * config and copies the app's stored channel and identifier values into the logging instance's
 * headers. DomainConfigObserver reaches the same logging instance through the public instance
 * field.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bytedance.applog.IAppLogInstance
import org.json.JSONObject

class AppIdObserver(val instance: IAppLogInstance) : Observer<String?> {
    private val domainObserver = DomainConfigObserver(this)
    /**
     * The config currently observed is kept so the observer can be detached before switching, and
     * the previous app's config stops reaching the domain observer.
     */
    private var domainConfig: LiveData<JSONObject>? = null

    /**
     * Null or empty ids are ignored. Each accepted id moves the domain observer to that app's
     * domain config.
     */
    override fun onChanged(appId: String?) {
        if (appId == null || appId.isEmpty()) return
        domainConfig?.removeObserver(domainObserver)
        domainConfig = AppStatusStore.get(appId).domainConfigLiveData.apply { observeForever(domainObserver) }

        // The flush happens before any header changes, so it runs while the previous app's headers
        // are still set.
        DevtoolsAppLog.appLog?.flush()
        instance.setHeaderInfo("from_app_id", appId)
        // A null value leaves the previous app's header in place instead of clearing it.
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
