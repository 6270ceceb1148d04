/*
 * A frame that inflates the loading layout into itself and puts the given text into its R.id.text
 * TextView.
 */
package com.bytedance.applog.devtools

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

class LoadingView(context: Context, text: String): FrameLayout(context) {
    init {
        inflate(context, R.layout.applog_devtools_loading, this)
        findViewById<TextView>(R.id.text).text = text
    }
}
