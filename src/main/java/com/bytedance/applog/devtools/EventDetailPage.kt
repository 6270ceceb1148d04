/*
 * Builds a full-size page for one event. A header row removes the page from whatever parent holds
 * it, and below it the event's JSON sits in a scroll view with the tips from EventRow.tips.
 */
package com.bytedance.applog.devtools

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bytedance.applog.devtools.jsonviewer.JsonViewer

/**
 * An event's page: its alias, name and app, then its JSON with the validator's tips. The back row
 * closes it.
 */
class EventDetailPage(private val appId: String, private val event: EventRow) {
    fun createView(context: Context): View {
        val page = LinearLayout(context)
        page.orientation = LinearLayout.VERTICAL
        page.setBackgroundColor(Color.WHITE)
        // Clickable, so taps on the page are not passed through to the views under it.
        page.isClickable = true
        page.addView(TextView(context).apply {
            text = "‹ 返回    ${event.alias()}（${event.name}） · $appId"
            setPadding(24, 24, 24, 24)
            setTextColor(Color.parseColor("#1D2129"))
            setOnClickListener { (page.parent as? ViewGroup)?.removeView(page) }
        })
        page.addView(ScrollView(context).apply {
            addView(JsonViewer(context, null).apply { bind(event.json, event.tips()) })
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return page
    }
}
