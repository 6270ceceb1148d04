/*
 * Shows, on a long press, how many event definitions the validator has loaded for the current app.
 */
package com.bytedance.applog.devtools

import android.view.View
import android.widget.Toast
import com.bytedance.applog.devtools.ui.EventFragment

/**
 * A long press on the pull button tells how many event definitions the current app has.
 */
internal class MetaRefreshLongClickListener(val fragment: EventFragment) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // With no current app nothing is shown, but the press is still consumed.
        val appId = AppContext.currentAppId.value ?: return true
        val count = EventValidator.getInstance(appId).events.size
        Toast.makeText(fragment.context, "已加载${count}个事件的元数据", Toast.LENGTH_SHORT).show()
        // Returning true consumes the long press, so no click follows it.
        return true
    }
}
