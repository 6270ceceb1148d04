/*
 * Holds one lazily created logging instance that the devtools panel uses to report its own usage
 * events, with null-safe helpers for events and headers. Until initialize has run, appLog is null
 * and logEvent and setHeader do nothing.
 */
package com.bytedance.applog.devtools

import android.content.Context
import com.bytedance.applog.AppLog
import com.bytedance.applog.IAppLogInstance
import com.bytedance.applog.InitConfig
import org.json.JSONObject

class DevtoolsAppLog {
    companion object {
        var appLog: IAppLogInstance? = null
        @Synchronized
        fun initialize(context: Context) {
            // Because the method is synchronized, concurrent or repeated calls create at most one
            // instance.
            if (appLog != null) return

            appLog = AppLog.newInstance()
            appLog?.run {
                CryptoUtil.init()
                val config = InitConfig("416477", "debug")
                config.appName = "devtools-panel"
                config.isAutoTrackEnabled = false
                config.isAbEnable = false
                config.isAutoTrackFragmentEnabled = false
                config.isLogEnable = false
                config.isMonitorEnabled = false
                config.isAutoStart = false
                setEncryptAndCompress(false)
                setHeaderInfo("devtools_version", "3.0.0")
                init(context, config)
                // Passes the activity currently held, if any, to onResume, so the new instance
                // treats it as resumed.
                ActivityHolder.instance.activityRef?.get()?.also(this::onResume)

                // From here on, each app-id change rewrites this instance's from_app headers and
                // may start it.
                AppContext.currentAppId.observeForever(AppIdObserver(this))
            }
        }

        fun logEvent(name: String, params: JSONObject?) {
            appLog?.onEventV3(name, params)
        }

        fun setHeader(name: String, value: String?) {
            appLog?.setHeaderInfo(name, value)
        }
    }

}
