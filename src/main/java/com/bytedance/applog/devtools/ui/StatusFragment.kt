/*
 * show is the entry point. For each id from AppContext.currentAppId, it clears the sections, drops
 * the previous app's observers and observes the new app's LiveData, and every registration is
 * recorded in observed. The blocklist observer fills its section directly, while update redraws
 * the checks from status, header and meta. Detaching removes every observer, and reattaching
 * re-adds appIdObserver, which then receives the current id again.
 */
package com.bytedance.applog.devtools.ui

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.AppContext
import com.bytedance.applog.devtools.AppLogDevTools
import com.bytedance.applog.devtools.AppStatusStore
import com.bytedance.applog.devtools.LoadingView
import com.bytedance.applog.devtools.MetaObserver
import com.bytedance.applog.devtools.StatusCheckItem
import com.bytedance.applog.devtools.StatusObserver
import org.json.JSONObject

/**
 * Status screen of the current app: the SDK summary, its status text, the checks of init, start
 * and device registration, and the events that the server blocks. A new current app rebuilds it.
 */
class StatusFragment(context: Context) : FrameLayout(context) {
    val summary = SummaryView(context)
    val statusText = TextView(context)
    val checks = LinearLayout(context)
    val blocklist = LinearLayout(context)
    /**
     * Each LiveData and observer pair added through observe, kept so each one can be removed with
     * the same observer.
     */
    private val observed = mutableListOf<Pair<LiveData<*>, Observer<*>>>()
    /**
     * Runs for every new current app id, and once on registration if an id is already set.
     */
    private val appIdObserver = Observer<String> { appId -> show(appId) }

    init {
        val body = LinearLayout(context)
        body.orientation = LinearLayout.VERTICAL
        // The sections stack vertically inside a scroll view, so long check lists can scroll.
        addView(ScrollView(context).apply { addView(body) })
        summary.orientation = LinearLayout.VERTICAL
        checks.orientation = LinearLayout.VERTICAL
        blocklist.orientation = LinearLayout.VERTICAL
        statusText.setPadding(24, 24, 24, 12)
        statusText.setTextColor(Color.parseColor("#1D2129"))
        // On-screen order: summary, status text, checks, then blocklist.
        listOf(summary, statusText, checks, blocklist).forEach { body.addView(it) }
        // Registered in init, so the screen fills before it is attached.
        AppContext.currentAppId.observeForever(appIdObserver)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-adding the same observer is ignored. After a detach it is added anew, receives the
        // current id and rebuilds the screen.
        AppContext.currentAppId.observeForever(appIdObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AppContext.currentAppId.removeObserver(appIdObserver)
        // The casts allow removing observers stored under wildcard types; the pairs stay in
        // observed until the next show clears them.
        @Suppress("UNCHECKED_CAST")
        observed.forEach { (data, observer) -> (data as LiveData<Any?>).removeObserver(observer as Observer<Any?>) }
    }

    private fun show(appId: String) {
        // The previous app's observers are removed first, so its LiveData no longer writes into
        // this screen.
        @Suppress("UNCHECKED_CAST")
        observed.forEach { (data, observer) -> (data as LiveData<Any?>).removeObserver(observer as Observer<Any?>) }
        observed.clear()
        summary.removeAllViews()
        checks.removeAllViews()
        // The placeholder stays until the checks are redrawn.
        checks.addView(LoadingView(context, "等待SDK启动..."))
        blocklist.removeAllViews()
        val app = AppStatusStore.get(appId)
        // The status text is prefixed by the app id, as in "appId：status".
        observe(app.status, Observer { statusText.text = "$appId：$it" })
        observe(app.header, StatusObserver(this, AppLogDevTools.trackEnabled, appId))
        observe(app.meta, MetaObserver(this, appId, AppLogDevTools.trackEnabled))
        observe(app.blocklistLiveData, Observer { list ->
            blocklist.removeAllViews()
            // Each key becomes one red row with its names joined by "、", so {"k":["a","b"]} shows
            // k with "a、b".
            for (key in list.keys()) {
                // A key whose value is not an array is skipped.
                val names = list.optJSONArray(key) ?: continue
                blocklist.addView(StatusCheckItem(context, key, (0 until names.length()).joinToString("、") { names.optString(it) }, RED))
            }
        })
    }

    /**
     * Registers the observer forever and records the pair, so show and detach can undo it.
     */
    private fun <T> observe(data: LiveData<T>, observer: Observer<in T>) {
        data.observeForever(observer)
        observed.add(data to observer)
    }

    /**
     * The SDK's summary rows, in the order reported.
     */
    class SummaryView(context: Context) : LinearLayout(context) {
        /**
         * Clears before adding, so a repeated report replaces the rows instead of appending to
         * them.
         */
        fun report(summary: Map<String, String>) {
            removeAllViews()
            summary.forEach { (label, value) -> addView(StatusCheckItem(context, label, value, Color.parseColor("#1D2129"))) }
        }
    }

    companion object {
        private val GREEN = Color.parseColor("#00B42A")
        private val RED = Color.parseColor("#F53F3F")

        /**
         * Redraws the checks from the app's status, header and meta; detailed adds a row for each
         * header value.
         */
        fun update(fragment: StatusFragment, appId: String, detailed: Boolean, header: JSONObject?, meta: JSONObject) {
            val context = fragment.context
            val checks = fragment.checks
            checks.removeAllViews()
            // With no status yet, the fallback text is shown in red; only the exact initialized
            // text turns green.
            val status = AppStatusStore.get(appId).status.value ?: "未初始化"
            checks.addView(StatusCheckItem(context, "初始化", status, if (status == "已初始化") GREEN else RED))
            // A non-null header counts as started.
            checks.addView(StatusCheckItem(context, "启动", if (header != null) "已启动" else "未启动", if (header != null) GREEN else RED))
            val did = meta.optString("did")
            // An empty or missing did counts as not registered.
            checks.addView(StatusCheckItem(context, "设备注册", if (did.isNotEmpty()) "已注册" else "未注册", if (did.isNotEmpty()) GREEN else RED))
            // Header rows are grey and follow the checks in the header's key order.
            if (detailed && header != null) {
                for (key in header.keys()) {
                    checks.addView(StatusCheckItem(context, key, header.optString(key), Color.parseColor("#86909C")))
                }
            }
        }
    }
}
