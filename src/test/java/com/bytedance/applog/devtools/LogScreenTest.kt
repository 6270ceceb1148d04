/*
 * Tests the SDK log screen. Each test inits a host, makes it current and attaches a LogFragment
 * whose adapter lists the shown lines. failUpload points the upload URL at a closed local port, so
 * flush yields error lines with a stack trace. Cases cover sharing to a file through a chooser,
 * module, level and keyword filters, sort order, and clearing with and without removal; tearDown
 * resets the static removal flag.
 */
package com.bytedance.applog.devtools

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.bytedance.applog.AppLog
import com.bytedance.applog.IAppLogInstance
import com.bytedance.applog.devtools.ui.LogFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LogScreenTest : DevtoolsTest() {
    private lateinit var activity: Activity
    private lateinit var fragment: LogFragment

    @After
    fun tearDown() {
        AppLogDevTools.removeLogWhenClear = false
    }

    private fun open(appId: String): IAppLogInstance = hostApp(appId).also {
        makeCurrent(appId)
        activity = resumedActivity()
        fragment = attach(activity, LogFragment(activity, null))
    }

    private fun shown() = (fragment.content.adapter as LogAdapter).logs.map { it.message }

    /** An upload to a port where nothing listens fails with an error line and its stack trace. */
    private fun failUpload(host: IAppLogInstance) {
        // Port 1 on localhost refuses the connection, so the upload fails with
        // java.net.ConnectException.
        System.setProperty(AppLog.URL_PROPERTY, "http://localhost:1/service/2/app_log/")
        host.flush()
        idle()
    }

    @Test
    fun sdkLinesShowAndShareWritesEveryLineWithItsStackTrace() {
        val host = open("70001")
        host.onEventV3("buy", null)
        failUpload(host)
        assertTrue(shown().containsAll(listOf("init appId=70001 channel=test", "event received: buy")))

        // Every line held before the share must appear in the written file in its toString form.
        val lines = LogRepository.holder.get().allLogs.toList()
        fragment.findViewById<View>(R.id.share).performClick()
        val written = File(activity.filesDir, "applog_devtools/log.txt").readText()
        lines.forEach { assertTrue(written.contains(it.toString())) }
        assertTrue(written.contains("stacktrace: java.net.ConnectException"))
        // Sharing starts a chooser whose inner ACTION_SEND intent carries a content URI with the
        // app's package name as its authority.
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals(activity.packageName, uri.authority)
    }

    @Test
    fun moduleLevelSearchAndSortChangeTheList() {
        val host = open("70002")
        host.onEventV3("buy", null)
        failUpload(host)
        choose(fragment, R.id.module, "埋点")
        assertEquals(listOf("event received: buy"), shown())
        choose(fragment, R.id.module, "模块不限")
        choose(fragment, R.id.level, "ERROR")
        assertTrue(shown().isNotEmpty())
        // The ERROR choice keeps only lines whose level is 4 or more in the repository's filtered
        // list.
        assertTrue(LogRepository.holder.get().logs.value!!.all { it.level >= 4 })
        choose(fragment, R.id.level, "Level不限")
        // An upper-case query still matches, so keyword matching ignores case.
        fragment.keyword.setText("INIT APPID")
        idle()
        assertEquals(listOf("init appId=70002 channel=test"), shown())
        fragment.keyword.setText("")
        idle()
        val descending = shown()
        fragment.findViewById<View>(R.id.sort).performClick()
        idle()
        assertEquals(descending.reversed(), shown())
    }

    @Test
    fun clearHidesOrRemovesTheLines() {
        val host = open("70003")
        // Unlike the event screen, the log clear acts without a confirm dialog.
        fragment.findViewById<View>(R.id.clear).performClick()
        idle()
        assertEquals(listOf<String>(), shown())
        // With removeLogWhenClear off, lines are only hidden from the screen and stay in the
        // repository.
        assertTrue(LogRepository.holder.get().allLogs.isNotEmpty())

        AppLogDevTools.removeLogWhenClear = true
        fragment.findViewById<View>(R.id.clear).performClick()
        // Only the panel's own report of the clear is left.
        assertTrue(LogRepository.holder.get().allLogs.none { it.appId == "70003" })
        // Lines logged after a removing clear still show.
        host.onEventV3("next", null)
        idle()
        assertEquals(listOf("event received: next"), shown())
    }
}
