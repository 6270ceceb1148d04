package com.bytedance.applog.devtools

import android.view.View

/**
 * Shows or hides the screen's panel of further filters.
 */
class MoreFilterToggleListener(private val panel: View) : View.OnClickListener {
    /**
     * Any state other than VISIBLE, INVISIBLE included, turns visible; GONE hides the panel
     * without keeping its space.
     */
    override fun onClick(v: View?) {
        panel.visibility = if (panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
}
