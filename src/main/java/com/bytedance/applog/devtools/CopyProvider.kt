/*
 * Interface that a copy button asks for the text to put on the clipboard.
 */
package com.bytedance.applog.devtools

/**
 * Gives the text that a copy button puts on the clipboard.
 */
interface CopyProvider {
    fun copyText(): String
}
