package com.bytedance.applog.devtools

import android.app.Application
import android.content.pm.ProviderInfo
import android.os.Looper
import com.bytedance.applog.AppLog
import com.bytedance.applog.IAppLogInstance
import com.bytedance.applog.InitConfig
import com.bytedance.applog.devtools.provider.AppLifeCycleProvider
import com.bytedance.applog.log.LogProcessorHolder
import com.bytedance.applog.server.CollectorServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the library as Android would at process start, with no current app yet. */
fun startDevtools(): Application {
    LogProcessorHolder.processors.clear()
    AppContext.currentAppId.value = null
    System.setProperty(AppLog.URL_PROPERTY, collector.url)
    val app = RuntimeEnvironment.getApplication()
    // Android attaches the app's own providers to the Application before its onCreate.
    AppLifeCycleProvider().attachInfo(app, ProviderInfo().apply { authority = "com.bytedance.applog.devtools.lifecycle" })
    return app
}

/** A host SDK instance inited for appId, with the main thread's posts delivered. */
fun hostApp(appId: String): IAppLogInstance = AppLog.newInstance().apply {
    init(RuntimeEnvironment.getApplication(), InitConfig(appId, "test"))
    idle()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

val collector by lazy { CollectorServer() }
