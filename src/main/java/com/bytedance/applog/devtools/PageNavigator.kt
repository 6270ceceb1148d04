/*
 * host is shared by every instance, and show does nothing while host is null.
 */
package com.bytedance.applog.devtools

import android.widget.FrameLayout

/**
 * Shows a page on top of the open panel (host), which is null while the panel is closed.
 */
class PageNavigator(private val page: EventDetailPage) {
    fun show() {
        val host = host ?: return
        // The page fills the host and, added last, draws above the host's other children.
        host.addView(page.createView(host.context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    companion object {
        var host: FrameLayout? = null
    }
}
