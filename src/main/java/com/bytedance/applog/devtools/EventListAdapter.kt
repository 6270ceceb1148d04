/*
 * RecyclerView adapter that renders each EventRow in events as one list item. For each row,
 * onBindViewHolder first resets the decorations a recycled holder may still carry from an earlier
 * row. It then sets the displayed name, the split timestamp, the local-status label and icon, the
 * type label and the management label, and finally applies warning styling on top. Tapping a row
 * opens EventDetailPage through PageNavigator and logs a devtools event; the copy button and a
 * long press copy the row's JSON. Assigning a new list to events does not by itself notify the
 * RecyclerView.
 */
package com.bytedance.applog.devtools

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.devtools.ui.component.IconTextView
import com.bytedance.applog.devtools.ui.component.WarningTag
import java.util.Date
import org.json.JSONObject

internal class EventListAdapter : RecyclerView.Adapter<EventListAdapter.EventViewHolder>() {

    var events: List<EventRow> = listOf()

    override fun getItemCount() = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.applog_devtools_fragment_event_item, parent, false)
        return EventViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = events[position]
        holder.aliasText.text = event.alias()
        // For TRACE rows the name comes from params. A metrics_category of "net" with metrics_name
        // "dns" shows "net:dns", and the category alone shows "net". An empty category or missing
        // params falls back to event.name.
        val nameText = if (event.type == "TRACE") {
            // 埋点监控名称：category:metric
            event.json.optJSONObject("params")?.let { params ->
                val category = params.optString("metrics_category", "")
                val metric = params.optString("metrics_name", "")
                if (category.isNotEmpty()) {
                    if (metric.isNotEmpty()) "$category:$metric" else category
                } else {
                    event.name
                }
            } ?: event.name
        } else {
            event.name
        }
        holder.nameText.text = nameText
        // Reset before any conditional styling, because holders are reused and would otherwise
        // keep the previous row's warning tag, alias color and time.
        holder.warningTag.visibility = View.GONE
        holder.warningTag.text = ""
        holder.aliasText.setTextColor(Color.parseColor("#1D2129"))
        holder.timeText.text = ""
        holder.timeMillisText.text = ""
        // A timestamp of 0 or below, or a formatter that yields null, shows "--" and leaves both
        // time fields empty.
        val timeString = if (event.timestamp > 0) {
            event.formatter.get()?.format(Date(event.timestamp)) ?: "--"
        } else {
            "--"
        }
        if (timeString != "--") {
            // The formatted string is split at the first ".", so "12:30:45.123" shows "12:30:45"
            // in timeText and "123" in timeMillisText.
            val timeEndIndex = timeString.indexOf(".")
            val time = timeString.substring(0, timeEndIndex)
            val timeMillis = timeString.substring(timeEndIndex + 1)
            holder.timeText.text = time
            holder.timeMillisText.text = timeMillis
        }

        // This is the default icon. Only CACHED, PACKED, UPLOADED and UPLOAD_FAILED swap it, and
        // UPLOADED and UPLOAD_FAILED also recolor the alias.
        holder.statusIcon.setImageResource(R.drawable.applog_devtools_event_status_icon)
        when (event.localStatus) {
            EventLocalStatus.CREATED -> holder.statusLabel.text = "已创建"
            EventLocalStatus.COLLECTED -> holder.statusLabel.text = "已采集"
            EventLocalStatus.CACHED -> {
                holder.statusLabel.text = "已缓存"
                holder.statusIcon.setImageResource(R.drawable.applog_devtools_event_db_icon)
            }
            EventLocalStatus.PACKED -> {
                holder.statusLabel.text = "已打包"
                holder.statusIcon.setImageResource(R.drawable.applog_devtools_event_db_icon)
            }
            EventLocalStatus.UPLOADED -> {
                holder.statusLabel.text = "已上报"
                holder.aliasText.setTextColor(Color.parseColor("#00B42A"))
                holder.statusIcon.setImageResource(R.drawable.applog_devtools_event_success_icon)
            }
            EventLocalStatus.UPLOAD_FAILED -> {
                holder.statusLabel.text = "上报失败"
                holder.aliasText.setTextColor(Color.parseColor("#F53F3F"))
                holder.statusIcon.setImageResource(R.drawable.applog_devtools_event_db_icon)
            }
        }

        // Maps the raw type string to a short label; any type not listed shows "--".
        val eventType = when (event.type) {
            "LAUNCH" -> "LAUNCH"
            "EVENT_V1" -> "V1"
            "EVENT_V3" -> "V3"
            "LOG_DATA" -> "MISC"
            "TERMINATE" ->"TERMINATE"
            "TRACE" -> "埋点监控"
            "PROFILE" -> "用户属性"
            else -> "--"
        }
        holder.typeLabel.text = eventType


        // status is a nullable code. Codes 0 to 4 each get their own label, null gets a separate
        // label, and any other value shares one generic label.
        val management = when (event.status) {
            0 -> "已禁用"
            1 -> "状态正常"
            2 -> "未验收"
            3 -> "待上线"
            4 -> "已删除"
            null -> "未录入"
            else -> "未知状态"
        }
        holder.managementLabel.text = management

        // With warnings, the tag shows the count, so 3 gives "3项异常". Alias color and icon change
        // only when the event is not UPLOADED, so an uploaded row keeps its success styling.
        if (event.warningCount > 0) {
            holder.warningTag.visibility = View.VISIBLE
            holder.warningTag.text = "${event.warningCount}项异常"
            if (event.localStatus != EventLocalStatus.UPLOADED) {
                holder.aliasText.setTextColor(Color.parseColor("#FF7D00"))
                holder.statusIcon.setImageResource(R.drawable.applog_devtools_event_warning_icon)
            }
        }

        // 复制JSON
        holder.copyButton.setOnClickListener(
            CopyJsonClickListener(
                holder,
                event
            )
        )

        // Reads events[position] when the click happens, using the position captured at bind time.
        // The app id comes from the row, then AppContext.currentAppId, then an empty string. The
        // page opens only when PageNavigator.host is set, but the click is logged either way.
        holder.rootView.setOnClickListener {
            val row = events[position]
            val appId = row.appId() ?: AppContext.currentAppId.value ?: ""
            if (PageNavigator.host != null) {
                PageNavigator(EventDetailPage(appId, row)).show()
            }
            val params = JSONObject()
            params.put("event", row.name)
            params.put("alias", row.alias())
            DevtoolsAppLog.appLog?.onEventV3("devtools_click_event", params)
        }
        // A long press copies the same JSON as the copy button but logs no event.
        holder.rootView.setOnLongClickListener(
            CopyJsonLongClickListener(
                holder,
                event
            )
        )
    }


    /**
     * Holds the holder and row from bind time. It copies the row's JSON as text, then logs
     * devtools_copy_event with the event name.
     */
    internal class CopyJsonClickListener(
        private val holder: EventViewHolder,
        private val event: EventRow
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            holder.itemView.context?.apply {
                CryptoUtil.copyToClipboard(this, event.json.toString(), "已复制JSON内容")
            }
            val params = JSONObject()
            params.put("event_name", event.name)
            DevtoolsAppLog.appLog?.onEventV3("devtools_copy_event", params)
        }
    }

    internal class CopyJsonLongClickListener(
        private val holder: EventViewHolder,
        private val event: EventRow
    ) : View.OnLongClickListener {

        override fun onLongClick(v: View?): Boolean {
            holder.itemView.context?.apply {
                CryptoUtil.copyToClipboard(this, event.json.toString(), "已复制JSON内容")
            }
            // Consumes the long press so the row's click listener does not also fire.
            return true
        }

    }

    /**
     * Looks up the item layout's child views once per holder, so binding does not repeat
     * findViewById.
     */
    internal class EventViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val rootView = itemView
        val aliasText: TextView = itemView.findViewById(R.id.alias)
        val statusIcon: ImageView = itemView.findViewById(R.id.status_icon)
        val nameText: TextView = itemView.findViewById(R.id.name)
        val timeText: TextView = itemView.findViewById(R.id.time)
        val timeMillisText: TextView = itemView.findViewById(R.id.time_mills)

        val statusLabel: IconTextView = itemView.findViewById(R.id.event_status)
        val typeLabel: IconTextView = itemView.findViewById(R.id.event_type)
        val managementLabel: IconTextView = itemView.findViewById(R.id.event_management)
        val warningTag: WarningTag = itemView.findViewById(R.id.event_warning_tag)
        val copyButton: ImageView = itemView.findViewById(R.id.copy_btn)
    }
}
