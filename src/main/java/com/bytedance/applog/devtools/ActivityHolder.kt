/*
 * Holds weak references to the current activity and its decor view, so they are not kept alive
 * from here. It uses the activity to show either a confirm AlertDialog or a custom Dialog built
 * from a DialogContent. Only the custom dialog is tracked, so dismiss closes it but not a confirm
 * dialog. Without a live activity both show methods do nothing.
 */
package com.bytedance.applog.devtools

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import java.lang.ref.WeakReference

/**
 * The resumed activity and its decor view, and the dialogs the panel shows over them.
 */
class ActivityHolder {
    var activityRef: WeakReference<Activity>? = null
    var decorRef: WeakReference<FrameLayout>? = null
    private var dialog: Dialog? = null

    /** A confirm dialog; posLis runs when the positive button is pressed. */
    fun showDialog(title: String, message: String, posText: String, negText: String, posLis: View.OnClickListener) {
        val activity = activityRef?.get() ?: return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(posText) { _, _ -> posLis.onClick(null) }
            .setNegativeButton(negText, null)
            .show()
    }

    /** Shows the content's layout in a dialog, bound by the content; dismiss closes it. */
    fun showContent(content: DialogContent) {
        val activity = activityRef?.get() ?: return
        val view = LayoutInflater.from(activity).inflate(content.layout, null, false)
        content.bindView(this, view)
        // The previous dialog is closed before the new one is stored, so at most one tracked
        // dialog is open. bindView has already run by then, while the old dialog was still
        // showing.
        dismiss()
        dialog = Dialog(activity).apply {
            setContentView(view)
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        val instance = ActivityHolder()
    }
}
