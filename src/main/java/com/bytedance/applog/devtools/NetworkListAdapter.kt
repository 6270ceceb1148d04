/*
 * Binds each row from items, which the caller replaces as a whole. Status text, colour and
 * duration all depend on whether the request has completed.
 */
package com.bytedance.applog.devtools

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The network screen's rows: method, URL, status and duration of each request; a tap shows the
 * whole request and its answer as JSON.
 */
class NetworkListAdapter : RecyclerView.Adapter<NetworkListAdapter.RequestViewHolder>() {
    /**
     * The list is replaced as a whole by the caller, who must then notify the adapter.
     */
    var items: List<NetworkRequest> = listOf()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RequestViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.applog_devtools_network_item, parent, false)
    )

    override fun onBindViewHolder(holder: RequestViewHolder, position: Int) {
        val request = items[position]
        holder.method.text = request.category.name
        holder.url.text = request.url
        // A pending request shows the pending label. A completed failure shows its code and error,
        // for example 404 followed by the error text; otherwise the bare code is shown.
        holder.status.text = when {
            request.state != RequestState.COMPLETED -> "请求中"
            request.isFailed -> "失败 ${request.statusCode}：${request.error}"
            else -> request.statusCode.toString()
        }
        // Grey for pending, red for failed and green for success, matching the status text above.
        holder.status.setTextColor(Color.parseColor(when {
            request.state != RequestState.COMPLETED -> "#86909C"
            request.isFailed -> "#F53F3F"
            else -> "#00B42A"
        }))
        // Duration is known only once the request completes, so pending rows show "--".
        holder.duration.text = if (request.state == RequestState.COMPLETED) "${request.duration}ms" else "--"
        // The listener is set on every bind, so a recycled row opens the request now bound to it.
        holder.itemView.setOnClickListener {
            ActivityHolder.instance.showContent(JsonViewContent(request.toJson()))
        }
    }

    class RequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val method: TextView = itemView.findViewById(R.id.method)
        val url: TextView = itemView.findViewById(R.id.url)
        val status: TextView = itemView.findViewById(R.id.status)
        val duration: TextView = itemView.findViewById(R.id.duration)
    }
}
