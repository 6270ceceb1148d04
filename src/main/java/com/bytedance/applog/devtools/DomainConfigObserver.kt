/*
 * Starts the owner's logging instance when an app's domain config names the default domain; a
 * missing region field defaults to the region being matched.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import org.json.JSONObject

class DomainConfigObserver(private val owner: AppIdObserver) : Observer<JSONObject> {
    override fun onChanged(data: JSONObject) {
        val domain = data.optString("服务域名配置")
        val region = data.optString("AppLog版本地区", "国内")
        if (domain == "SaaS默认" && region == "国内") {
            owner.instance.start()
        }
    }
}
