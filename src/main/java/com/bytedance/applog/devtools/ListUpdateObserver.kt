package com.bytedance.applog.devtools

import androidx.lifecycle.Observer

class ListUpdateObserver(private val adapter: EventListAdapter2)
    : Observer<List<Any>> {
    override fun onChanged(list: List<Any>) {
        adapter.items = list
        // Replaces the whole list, so every row is rebound on each change.
        adapter.notifyDataSetChanged()
    }
}
