package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import org.json.JSONObject

class DomainConfigObserver<T>(private val owner: AppIdObserver<T>) : Observer<Any?> {
    /**
     * Starts the instance for the default domain in region "国内", which is also assumed when the
     * key is absent.
     */
    override fun onChanged(data: Any?) {
        data as JSONObject

        val domain = data.optString("服务域名配置")
        val region = data.optString("AppLog版本地区", "国内")
        if (domain == "SaaS默认" && region == "国内") {
            owner.instance.start()
        }
    }
}
