/*
 * Shows a list of strings as a drop-down popup anchored below rootView, and reports a picked item,
 * and later the dismissal, to the listener. The constructor builds the window, fills it from
 * items, and then either shows it at once or waits for clicks on rootView. select is the step that
 * ends a choice.
 */
package com.bytedance.applog.devtools

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

class PopupMenu(private val rootView: View, private var items: List<String>, private val listener: PopupDismissListener, private val showOnClick: Boolean) {

    private var listLayout: LinearLayout
    private var popupWindow: PopupWindow

    init {
        val view = LayoutInflater.from(rootView.context).inflate(R.layout.applog_devtools_popup_menu, null, false)
        listLayout = view.findViewById(R.id.list)
        // The last argument makes the window focusable, so it takes input while open. Every
        // dismissal, whether through select or any other way, reaches listener.onDismiss.
        popupWindow = PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true).apply {
            isTouchable = true
            setTouchInterceptor(PopupTouchInterceptor)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setOnDismissListener { listener.onDismiss() }
        }
        populateItems()
        if (showOnClick) {
            rootView.setOnClickListener {
                popupWindow.showAsDropDown(rootView, 0, 2)
            }
        } else {
            show()
        }
    }

    fun populateItems() {
        // Clearing first means a repeat call rebuilds the rows instead of appending duplicates.
        // The item layout's root must be a TextView, or the cast below throws.
        listLayout.removeAllViews()
        items.forEach { item ->
            val viewItem = LayoutInflater.from(rootView.context).inflate(R.layout.applog_devtools_popup_menu_item, listLayout, false)
            (viewItem as TextView).text = item
            viewItem.setOnClickListener(PopupItemClickListener(item, this))
            viewItem.setOnHoverListener(PopupItemHoverListener)
            listLayout.addView(viewItem)
        }
    }

    fun show() {
        popupWindow.showAsDropDown(rootView, 0, 2)
    }

    /** The listener learns the item, then the menu closes. */
    fun select(item: String) {
        listener.onItemSelected(item)
        popupWindow.dismiss()
    }
}
