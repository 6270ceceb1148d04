/*
 * Keeps the state of the one floating button, shared through holder. The container is held weakly
 * so this state doesn't keep an activity's views alive.
 */
package com.bytedance.applog.devtools

import android.app.Activity
import android.widget.FrameLayout
import java.lang.ref.WeakReference

/**
 * The floating button, the container it was added to and the activity that owns it.
 */
class FloatingButtonManager {
    var button: DraggableEntryView? = null
    var layoutRef: WeakReference<FrameLayout>? = null
    /**
     * The owning activity is kept as its hash code, not as a reference.
     */
    var activityHash: Int? = null

    /** The activity's decor view, which holds the button above the activity's content. */
    fun ensureLayout(activity: Activity): FrameLayout? = activity.window?.decorView as? FrameLayout

    companion object {
        val holder = Holder { FloatingButtonManager() }
    }
}
