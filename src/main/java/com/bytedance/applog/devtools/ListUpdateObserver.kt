/*
 * Swaps in each emitted request list as the adapter's items and redraws the whole list.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.Observer

class ListUpdateObserver(private val adapter: NetworkListAdapter)
    : Observer<List<NetworkRequest>> {
    override fun onChanged(list: List<NetworkRequest>) {
        adapter.items = list
        adapter.notifyDataSetChanged()
    }
}
