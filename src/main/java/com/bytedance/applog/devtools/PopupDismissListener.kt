/*
 * DropMenu is such an owner: it passes itself to every PopupMenu it builds.
 */
package com.bytedance.applog.devtools

/**
 * The owner of a PopupMenu: told of the item chosen and of the menu closing.
 */
interface PopupDismissListener : ItemSelectListener {
    fun onDismiss()
}
