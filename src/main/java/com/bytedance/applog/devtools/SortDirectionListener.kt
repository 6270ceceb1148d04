/*
 * Receives the direction chosen on a sort button, as NetworkFragment uses it.
 */
package com.bytedance.applog.devtools

interface SortDirectionListener {
    fun onDirectionChanged(direction: SortDirection)
}
