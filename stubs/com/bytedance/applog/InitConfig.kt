/*
 * Stand-in for the host analytics SDK's init configuration (outside code that no registry serves):
 * the members that the project sets, and the JSON that the SDK publishes of them at init.
 */
package com.bytedance.applog

import org.json.JSONObject

class InitConfig(val appId: String, val channel: String) {
    var appName: String = ""
    var isAutoTrackEnabled = true
    var isAbEnable = true
    var isAutoTrackFragmentEnabled = true
    var isLogEnable = true
    var isMonitorEnabled = true
    var isAutoStart = true

    fun toJson(): JSONObject = JSONObject()
        .put("appId", appId)
        .put("channel", channel)
        .put("appName", appName)
        .put("autoTrackEnabled", isAutoTrackEnabled)
        .put("abEnable", isAbEnable)
        .put("autoTrackFragmentEnabled", isAutoTrackFragmentEnabled)
        .put("logEnable", isLogEnable)
        .put("monitorEnabled", isMonitorEnabled)
        .put("autoStart", isAutoStart)
}
