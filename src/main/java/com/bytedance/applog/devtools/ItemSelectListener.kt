/*
 * Receives the label of the item chosen in a menu.
 */
package com.bytedance.applog.devtools

interface ItemSelectListener {
    fun onItemSelected(item: String)
}
