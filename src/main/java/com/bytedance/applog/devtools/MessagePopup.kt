/*
 * Gives root a click handler that shows a small popup with message just above root, then forwards
 * the click to the optional listener. The popup view is inflated once in init and reused on each
 * click.
 */
package com.bytedance.applog.devtools

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.TextView

internal class MessagePopup(
    val root: View,
    val message: String,
    val clickListener: View.OnClickListener?
) {

  var popup: PopupWindow

  init {
    val view = LayoutInflater.from(root.context).inflate(
        R.layout.applog_devtools_popup_message, null, false
    )
    val text: TextView = view.findViewById(R.id.text)
    text.text = message
    popup = PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT, true)
    popup.isTouchable = true
    popup.setTouchInterceptor(PopupTouchInterceptor)
    popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // This is 18 dp in pixels. It is added to y, so the popup overlaps root's top edge by that
    // amount.
    val offset = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 18f,
        view.resources.displayMetrics
    )
    root.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val location = intArrayOf(0, 0)
        root.getLocationOnScreen(location)
        // measure(0, 0) leaves both sizes unspecified, which gives the popup's natural height for
        // lifting it above root.
        view.measure(0, 0)
        popup.showAtLocation(
            root, Gravity.NO_GRAVITY, location[0],
            location[1] - view.measuredHeight + offset.toInt()
        )
        clickListener?.onClick(root)
      }
    })
  }
}
