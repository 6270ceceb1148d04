/*
 * Receives whole lists from LogObserver and draws each LogInfo as one small text row.
 */
package com.bytedance.applog.devtools

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.log.LogInfo

/**
 * One text row a log line, coloured by level: grey below INFO, red from ERROR.
 */
class LogAdapter : RecyclerView.Adapter<LogAdapter.LogViewHolder>() {
    /**
     * The list is replaced as a whole, and the caller must notify the adapter afterwards.
     */
    var logs: List<LogInfo> = listOf()

    override fun getItemCount() = logs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LogViewHolder(TextView(parent.context).apply {
        setPadding(24, 8, 24, 8)
        textSize = 12f
    })

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val log = logs[position]
        holder.text.text = log.toString()
        // Level 4 and up is red, 2 and 3 are dark, and anything lower is grey; a level 3 line
        // therefore shows dark.
        holder.text.setTextColor(Color.parseColor(if (log.level >= 4) "#F53F3F" else if (log.level >= 2) "#1D2129" else "#86909C"))
    }

    class LogViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
