package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject

/**
 * A started SDK reports its status header (version and the like) and its domain config.
 */
object StartedStatusSubscriber : EventBus.Subscription {
    override fun sub(data: Any?) {
        if (data !is JSONObject) return
        if (CryptoUtil.isEncrypted(data)) return
        val e = AppStatusStore.get(CryptoUtil.extractAppId(data))
        data.optJSONObject("header")?.let { e.header.postValue(it) }
        data.optJSONObject("domain")?.let { e.domainConfigLiveData.postValue(it) }
    }
}
