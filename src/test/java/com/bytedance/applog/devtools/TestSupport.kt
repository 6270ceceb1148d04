package com.bytedance.applog.devtools

import android.os.Looper
import com.bytedance.applog.AppLog
import com.bytedance.applog.IAppLogInstance
import com.bytedance.applog.InitConfig
import com.bytedance.applog.log.LogProcessorHolder
import com.bytedance.applog.server.CollectorServer
import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Creates the manifest's providers before Application.onCreate, as Android does, so the library
 * starts from its provider in every test.
 */
class ProviderTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/**
 * One process holds one application, but a test run makes one per test: only the newest
 * application's log processor stays, and no app is current yet. Uploads go to the test collector.
 */
fun startDevtools() {
    System.setProperty(AppLog.URL_PROPERTY, collector.url)
    LogProcessorHolder.processors.retainAll(listOf(LogProcessorHolder.processors.last()))
    AppContext.currentAppId.value = null
}

/** A host SDK instance inited for appId, with the main thread's posts delivered. */
fun hostApp(appId: String): IAppLogInstance = AppLog.newInstance().apply {
    init(RuntimeEnvironment.getApplication(), InitConfig(appId, "test"))
    idle()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

val collector by lazy { CollectorServer() }
