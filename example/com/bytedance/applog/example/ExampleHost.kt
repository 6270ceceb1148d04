/*
 * Boots the example application under Robolectric, has its host instance send three events and
 * flush them, then opens the dev tools panel and prints what each tab shows. ExampleApp builds the
 * host in onCreate against the collector that its companion sets up, and the test reaches the host
 * through that companion. Between steps the main looper is idled, so posted work such as LiveData
 * posts and handler tasks runs before the screen is read.
 */
package com.bytedance.applog.example

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.bytedance.applog.AppLog
import com.bytedance.applog.IAppLogInstance
import com.bytedance.applog.InitConfig
import com.bytedance.applog.devtools.ActivityHolder
import com.bytedance.applog.devtools.AppLogDevTools
import com.bytedance.applog.devtools.DevToolsPanel
import com.bytedance.applog.devtools.ProviderTestRunner
import com.bytedance.applog.devtools.R
import com.bytedance.applog.server.CollectorServer
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The example host: an application that inits the host SDK (the stand-in in stubs/) with its own
 * app id and channel, and one plain activity. Run it with `mvn -B -q -Pexample test -Dtest=ExampleHost`.
 */
class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        host = AppLog.newInstance()
        host.init(this, InitConfig(APP_ID, "example_channel").apply { appName = "example" })
        host.setHeaderInfo("user_level", "vip")
    }

    companion object {
        const val APP_ID = "20240601"
        /**
         * Companion properties are initialized with ExampleApp's class, so the collector exists
         * and its url is in the system property before onCreate builds the host. Its settings and
         * blocklist entries are keyed by APP_ID.
         */
        val collector = CollectorServer().also {
            System.setProperty(AppLog.URL_PROPERTY, it.url)
            it.settings[APP_ID] = JSONObject()
                .put("remote_settings", JSONObject().put("batch_event_interval", 30).put("real_time_events", JSONArray().put("purchase")))
                .put("abconfig", JSONObject().put("new_checkout", JSONObject().put("val", "b").put("vid", "9001")))
            it.blocklists[APP_ID] = JSONObject().put("v3", JSONArray().put("spam_event"))
        }
        /**
         * Set only in onCreate; reading it before the application is created throws.
         */
        lateinit var host: IAppLogInstance
    }
}

class ExampleActivity : Activity()

@RunWith(ProviderTestRunner::class)
@Config(application = ExampleApp::class, qualifiers = "h1200dp")
class ExampleHost {
    @Test
    fun run() {
        // setup() takes the activity through create, start and resume.
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        ExampleApp.host.onEventV3("purchase", JSONObject().put("item", "book").put("price", 42))
        ExampleApp.host.onEventV3("share", JSONObject().put("channel", "wechat"))
        // An event whose name has spaces and punctuation, sent with no params.
        ExampleApp.host.onEventV3("Bad Name!", null)
        ExampleApp.host.flush()
        idle()

        AppLogDevTools.show()
        // Either !! throws if no decor view has been recorded or if it was collected.
        val screen = ActivityHolder.instance.decorRef!!.get()!!.findViewById<ViewGroup>(R.id.screen)
        DevToolsPanel.TABS.forEachIndexed { index, title ->
            DevToolsPanel.instance.select(index)
            idle()
            // Every card is opened, as a user would tap its title.
            views(screen).filter { it.id == R.id.l_title }.forEach { title ->
                if ((title.parent as View).findViewById<View>(R.id.content).visibility != View.VISIBLE) title.performClick()
            }
            idle()
            // Here title is the tab's title; the lambda above shadows it only inside itself.
            println("==== $title")
            print(screen, "")
        }
    }

    /**
     * Pre-order list of the view and every descendant, for example screen, then a card, then the
     * card's title and content.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf()

    /** Prints the texts of the visible views, indented by depth. */
    private fun print(view: View, indent: String) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        when {
            // EditText is tested first because it is also a TextView; it prints as [hint] followed
            // by its text.
            view is EditText -> println("$indent[${view.hint}] ${view.text}")
            view is TextView && view.text.isNotEmpty() -> println("$indent${view.text}")
        }
        if (view is ViewGroup) {
            // Each level of depth adds two spaces of indent.
            for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
        }
    }

    /**
     * Advances the main looper's clock by 500 ms and runs every task due in that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}
