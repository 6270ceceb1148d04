/*
 * Builds the dev tools panel inside the current decor view and switches between its five screens.
 * open inflates the panel, adds one tab label per title and selects the first tab. select colours
 * the tabs, hides the other screens and creates the chosen screen the first time it is picked.
 * close detaches everything. screens holds one view per index of TABS, so the two must keep the
 * same order and length.
 */
package com.bytedance.applog.devtools

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.applog.devtools.ui.AppInfoFragment
import com.bytedance.applog.devtools.ui.EventFragment
import com.bytedance.applog.devtools.ui.LogFragment
import com.bytedance.applog.devtools.ui.NetworkFragment
import com.bytedance.applog.devtools.ui.StatusFragment

/**
 * The panel over the current activity: a tab for each screen, the chosen screen under them, and a
 * close button. Pages open on top of it through PageNavigator.
 */
class DevToolsPanel {
    private var panel: FrameLayout? = null
    /**
     * Index i holds the screen of TABS[i], or null until that tab is first selected.
     */
    private val screens = arrayOfNulls<View>(TABS.size)

    fun open() {
        val decor = ActivityHolder.instance.decorRef?.get() ?: return
        // If the panel is already in this decor, there is nothing to do. If it is in another
        // decor, close below detaches it and drops its screens, so they are made again with the
        // new context.
        if (panel?.parent === decor) return
        close()
        val root = View.inflate(decor.context, R.layout.applog_devtools_panel, null) as FrameLayout
        // Top padding equal to the status bar's height keeps the tabs below the status bar.
        root.setPadding(0, CryptoUtil.getStatusBarHeight(decor.context), 0, 0)
        val tabs = root.findViewById<LinearLayout>(R.id.tabs)
        TABS.forEachIndexed { index, title ->
            tabs.addView(TextView(decor.context).apply {
                text = title
                setPadding(24, 24, 24, 24)
                // index is captured per tab, so each label selects its own screen.
                setOnClickListener { select(index) }
            })
        }
        root.findViewById<View>(R.id.close).setOnClickListener { close() }
        decor.addView(root, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        panel = root
        // Pages opened through PageNavigator are added to this root until close clears it.
        PageNavigator.host = root
        select(0)
    }

    /** Shows the screen at index, made the first time it is chosen. */
    fun select(index: Int) {
        val root = panel ?: return
        val container = root.findViewById<FrameLayout>(R.id.screen)
        val tabs = root.findViewById<LinearLayout>(R.id.tabs)
        for (i in TABS.indices) {
            (tabs.getChildAt(i) as TextView).setTextColor(Color.parseColor(if (i == index) "#165DFF" else "#4E5969"))
            // This loop runs before a new screen is made. A screen created below is added visible
            // and is the only one not hidden.
            screens[i]?.visibility = if (i == index) View.VISIBLE else View.GONE
        }
        if (screens[index] == null) {
            val context = root.context
            // The index order here must match TABS; any index past 3 makes a NetworkFragment.
            val screen = when (index) {
                0 -> AppInfoFragment(context, null)
                1 -> StatusFragment(context)
                2 -> EventFragment(context, null)
                3 -> LogFragment(context, null)
                else -> NetworkFragment(context)
            }
            screens[index] = screen
            container.addView(screen, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    fun close() {
        (panel?.parent as? ViewGroup)?.removeView(panel)
        panel = null
        // The screens belong to the removed panel, so they are dropped and made anew on the next
        // open.
        screens.fill(null)
        PageNavigator.host = null
    }

    companion object {
        val TABS = listOf("应用信息", "状态", "事件", "日志", "网络")

        val instance = DevToolsPanel()
    }
}
