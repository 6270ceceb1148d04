/*
 * Stand-in for the host analytics SDK's instance interface (outside code that no registry serves):
 * only the members that the project calls.
 */
package com.bytedance.applog

import android.app.Activity
import android.content.Context
import org.json.JSONObject

interface IAppLogInstance {
    fun init(context: Context, config: InitConfig)
    fun start()
    fun onResume(activity: Activity)
    fun onEventV3(event: String, params: JSONObject?)
    fun flush()
    fun setHeaderInfo(key: String, value: Any?)
    fun setEncryptAndCompress(enable: Boolean)
}
