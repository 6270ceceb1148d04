/*
 * A tap on a menu row hands that row's item to the menu's select.
 */
package com.bytedance.applog.devtools

import android.view.View

class PopupItemClickListener(private val item: String, private val menu: PopupMenu) : View.OnClickListener {
    override fun onClick(v: View?) {
        menu.select(item)
    }
}
