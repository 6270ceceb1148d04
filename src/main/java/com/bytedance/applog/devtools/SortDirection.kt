/*
 * DESC lists the newest first; reversed flips DESC to ASC and back.
 */
package com.bytedance.applog.devtools

enum class SortDirection {
    DESC, ASC;

    fun reversed(): SortDirection = if (this == DESC) ASC else DESC
}
