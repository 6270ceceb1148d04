/*
 * Listens to device rotation and reports horizontal or vertical once per change in screen shape.
 * The shape is judged by comparing display width and height, not the sensor angle.
 */
package com.bytedance.applog.devtools

import android.content.Context
import android.content.res.Configuration
import android.view.OrientationEventListener
import android.view.WindowManager

/**
 * 竖屏：1
 * 横屏：2
 */
class OrientationTracker(var context: Context) : OrientationEventListener(context) {

  /**
   * This starts undefined, so the first callback reports whatever shape the screen has.
   */
  var orientation = Configuration.ORIENTATION_UNDEFINED

  override fun onOrientationChanged(orientation: Int) {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
    val display = wm?.defaultDisplay
    if (display != null) {
      val newOrientation: Int
      if (display.width > display.height) {
        newOrientation = Configuration.ORIENTATION_LANDSCAPE
        if (this.orientation != newOrientation) {
          // report horizontal
          OrientationReporter.get().report("horizontal")
        }
      } else {
        newOrientation = Configuration.ORIENTATION_PORTRAIT
        if (this.orientation != newOrientation) {
          // report vertical
          OrientationReporter.get().report("vertical")
        }
      }
      // The value is stored after reporting, so later callbacks with the same shape report
      // nothing.
      this.orientation = newOrientation
    }
  }
}
