/*
 * Click listener that closes the holder's tracked dialog and ignores the clicked view.
 */
package com.bytedance.applog.devtools

import android.view.View

class CloseClickListener(private val dialog: ActivityHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
