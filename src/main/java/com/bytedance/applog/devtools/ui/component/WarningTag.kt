package com.bytedance.applog.devtools.ui.component

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The tag of an event row that has warnings; its look comes from the layout.
 */
class WarningTag(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
