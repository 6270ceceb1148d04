/*
 * The menu both shows the selection and receives it: it passes itself as the PopupMenu's listener,
 * so a chosen item comes back through onItemSelected.
 */
package com.bytedance.applog.devtools.ui.component

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.bytedance.applog.devtools.ItemSelectListener
import com.bytedance.applog.devtools.PopupDismissListener
import com.bytedance.applog.devtools.PopupMenu

/**
 * Shows the chosen item; a tap opens the items in a PopupMenu.
 */
class DropMenu(context: Context, attrs: AttributeSet?) : TextView(context, attrs), PopupDismissListener {
    /**
     * Null until set; choices are still shown without it.
     */
    private var selectListener: ItemSelectListener? = null

    /** The shown item stays while it is still among the items, else the first is selected. */
    fun setItems(items: List<String>) {
        // With items [GET, POST] and "PUT" shown, GET gets selected; an empty list selects the
        // empty string.
        if (text.toString() !in items) onItemSelected(items.firstOrNull() ?: "")
        // A new PopupMenu is built for every new item list.
        PopupMenu(this, items, this, true)
    }

    fun setOnSelectListener(listener: ItemSelectListener) {
        selectListener = listener
    }

    override fun onItemSelected(item: String) {
        // The text changes before the listener runs, so the listener sees the new label already
        // shown.
        text = item
        selectListener?.onItemSelected(item)
    }

    /** The shown item already tells the choice, so a closing menu changes nothing. */
    override fun onDismiss() {}
}
