/*
 * Base for dialog contents. bindView receives the holder, whose dismiss closes the dialog.
 */
package com.bytedance.applog.devtools

import android.view.View

/**
 * What a dialog of ActivityHolder shows: a layout, and how its inflated view is bound.
 */
abstract class DialogContent(val layout: Int) {
    abstract fun bindView(dialog: ActivityHolder, view: View)
}
