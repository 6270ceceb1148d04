/*
 * Follows the activity lifecycle so that one floating entry button and the current activity
 * references belong to the activity in front. On resume it starts orientation tracking, keeps weak
 * references to the activity and its decor view, and starts the panel's analytics. It then
 * rebuilds the button inside that activity's layout. On pause it undoes these steps for the same
 * activity. Button state lives in the shared FloatingButtonManager, and each button is tied to its
 * owner by activity hash code.
 */
package com.bytedance.applog.devtools

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import java.lang.ref.WeakReference

internal class DevToolsLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

  var orientationListener: OrientationTracker? = null
  /**
   * This observer is created once for the lifetime of these callbacks, so each resume registers
   * the same instance again.
   */
  private val buttonStateObserver = ButtonStateObserver(FloatingButtonManager.holder.get())

  override fun onActivityResumed(activity: Activity) {
    orientationListener = OrientationTracker(activity).apply { enable() }

    ActivityHolder.instance.activityRef = WeakReference(activity)
    ActivityHolder.instance.decorRef = WeakReference(activity.window.decorView as FrameLayout)
    // The panel's own analytics instance starts with the first resumed activity.
    DevtoolsAppLog.initialize(activity.applicationContext)

    if (AppLogDevTools.floatingButtonVisible) {
      val fb = FloatingButtonManager.holder.get()
      // A leftover button is detached first, so only one button exists. Pause clears only a button
      // whose hash matches the pausing activity.
      if (fb.button != null) {
        val oldRef = fb.layoutRef
        if (oldRef != null) {
          oldRef.get()?.removeView(fb.button)
          fb.button = null
          fb.layoutRef = null
        }
      }
      // onActivityPaused compares this hash to decide whether the pausing activity owns the
      // current button.
      fb.activityHash = activity.hashCode()
      val layout = fb.ensureLayout(activity)
      if (layout != null) {
        fb.button = DraggableEntryView(activity.application, null).apply {
          this.layoutParams = FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT
          ).apply {
            this.gravity = Gravity.START or Gravity.BOTTOM
            // The 20 left and 500 bottom margins are raw pixels, not dp.
            this.setMargins(20, this.topMargin, this.rightMargin, 500)
          }
        }
        fb.layoutRef = WeakReference(layout)
        layout.addView(fb.button)
        DevToolsViewModel.holder.get().buttonState.observeForever(buttonStateObserver)
      }
      val listener = FloatingButtonListener()
      FloatingButtonManager.holder.get().button?.setViewListener(listener)
    }
  }

  override fun onActivityPaused(activity: Activity) {
    orientationListener?.disable()
    orientationListener = null

    if (AppLogDevTools.floatingButtonVisible) {
      val fb = FloatingButtonManager.holder.get()
      if (fb.activityHash == activity.hashCode() && fb.button != null) {
        if (fb.layoutRef?.get() != null) {
          fb.layoutRef?.get()?.removeView(fb.button)
        } else {
          // the cached container is gone, look it up again from the activity
          val layout = fb.ensureLayout(activity)
          val button = fb.button
          if (button != null && layout != null && ViewCompat.isAttachedToWindow(button)) {
            layout.removeView(fb.button)
          }
        }
        // These fields are reset even when no view was removed, so the next resume builds a fresh
        // button.
        fb.layoutRef = null
        fb.activityHash = null
        fb.button = null
      }
    }
    ActivityHolder.instance.activityRef?.clear()
    ActivityHolder.instance.activityRef = null
    ActivityHolder.instance.decorRef = null
  }

  override fun onActivityStarted(activity: Activity) {

  }

  override fun onActivityDestroyed(activity: Activity) {
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
  }

  override fun onActivityStopped(activity: Activity) {

  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

  }
}
