/*
 * Copies each emitted title string straight into the wrapped LabelView.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer

class TitleTextObserver(private val textView: LabelView) : Observer<String> {
    override fun onChanged(t: String) {
        textView.text = t
    }
}
