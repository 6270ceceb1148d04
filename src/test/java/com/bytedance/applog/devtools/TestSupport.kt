/*
 * Support for Robolectric tests of the devtools screens. ProviderTestRunner installs content
 * providers before each test's application starts. DevtoolsTest, which tests extend, points the
 * host SDK's uploads at one shared collector and clears state that outlives a test. The helpers
 * then drive a test: hostApp inits an SDK instance, attach puts a screen on a resumed activity,
 * and choose taps through its menu. Each helper ends in idle, because results reach the screens
 * only through main-looper posts, which Robolectric runs only when told to.
 */
package com.bytedance.applog.devtools

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bytedance.applog.AppLog
import com.bytedance.applog.IAppLogInstance
import com.bytedance.applog.InitConfig
import com.bytedance.applog.log.LogProcessorHolder
import com.bytedance.applog.server.CollectorServer
import java.lang.reflect.Method
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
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
        // The flag is set by reflection on the test environment, where the method is found by name
        // with a primitive boolean parameter. It must be set before super.beforeTest, which sets
        // up this test's application.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/**
 * One process holds one application, but a test class makes one per test: only the newest
 * application's log processor stays. Uploads go to the test collector. The main thread's tasks
 * are run after each test, since the next test drops them and a LiveData with a dropped post
 * never delivers again.
 */
@RunWith(ProviderTestRunner::class)
abstract class DevtoolsTest {
    @Before
    fun startDevtools() {
        System.setProperty(AppLog.URL_PROPERTY, collector.url)
        // Keeps only the processors equal to the newest one, so [a, b, c] becomes [c]; last()
        // throws if none has been added.
        LogProcessorHolder.processors.retainAll(listOf(LogProcessorHolder.processors.last()))
        // FileProvider keeps the roots of the first test's data dir; each test has its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun finishMainThread() = idle()
}

/** The app that the screens show from now on. */
fun makeCurrent(appId: String) {
    AppContext.currentAppId.value = appId
    idle()
}

/** A host SDK instance inited for appId, with the main thread's posts delivered. */
fun hostApp(appId: String): IAppLogInstance = AppLog.newInstance().apply {
    init(RuntimeEnvironment.getApplication(), InitConfig(appId, "test"))
    idle()
}

/** Runs the main thread's tasks and frames, so posted values arrive and lists lay out. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** Waits for a background thread's result, running the main thread meanwhile. */
fun idleUntil(done: () -> Boolean) {
    // Runs at most 100 rounds of 50 ms of looper time plus 20 ms of real sleep. If done never
    // holds, it returns without a sign, so the caller's own assertions decide the outcome.
    repeat(100) {
        idle()
        if (done()) return
        Thread.sleep(20)
    }
}

/**
 * Made on first use, which is the first startDevtools, and kept for later tests. Its port is
 * picked free when it binds, so startDevtools reads the URL from the server each time.
 */
val collector by lazy { CollectorServer() }

/** A resumed plain activity, which the library's callbacks hold as the current one. */
fun resumedActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Adds the screen to the activity's decor view, so its cards observe, and delivers the posts. */
fun <T : View> attach(activity: Activity, view: T): T {
    (activity.window.decorView as ViewGroup).addView(view)
    idle()
    return view
}

/** Every view under view, itself first. */
fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf()

/** The texts of every TextView under view, shown or not. */
fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

/** Opens the screen's menu as a tap does and taps the item. */
fun choose(screen: View, menuId: Int, item: String) {
    screen.findViewById<View>(menuId).performClick()
    // Robolectric's newest popup window is the menu that the click just opened. single throws
    // unless exactly one TextView in its list shows item.
    val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.list)
    views(list).filterIsInstance<TextView>().single { it.text == item }.performClick()
    idle()
}
