/*
 * Views come from the layout by id, and every control writes to the one shared
 * NetworkLogRepository instance. The list observer is registered in init and again on attach, and
 * removed on detach. The first refreshList fills the list before any control is touched.
 */
package com.bytedance.applog.devtools.ui

import android.content.Context
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.devtools.FilterType
import com.bytedance.applog.devtools.IgnoreEditorActionListener
import com.bytedance.applog.devtools.ItemSelectListener
import com.bytedance.applog.devtools.ListUpdateObserver
import com.bytedance.applog.devtools.NetworkListAdapter
import com.bytedance.applog.devtools.NetworkLogRepository
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.SearchTextWatcher
import com.bytedance.applog.devtools.SortDirection
import com.bytedance.applog.devtools.ui.component.DropMenu
import com.bytedance.applog.devtools.ui.component.SortBtn

/**
 * Request list screen: URL search, method filter and sort write into NetworkLogRepository, which
 * then refreshes the list.
 */
class NetworkFragment(context: Context) : FrameLayout(context) {
    /**
     * Kept in a field so that detach removes the very instance that was added.
     */
    private val listObserver: ListUpdateObserver

    init {
        inflate(context, R.layout.applog_devtools_fragment_network, this)
        val keyword = findViewById<EditText>(R.id.keyword)
        // The box filters as it is typed, so the action key is consumed.
        keyword.setOnEditorActionListener(IgnoreEditorActionListener.instance)
        keyword.addTextChangedListener(SearchTextWatcher())

        val method = findViewById<DropMenu>(R.id.method)
        // Labels come from methods in insertion order, so the all-methods label comes first and is
        // the one shown at start.
        method.setItems(methods.keys.toList())
        // The listener is set after setItems, so the initial selection does not trigger a refresh.
        method.setOnSelectListener(object : ItemSelectListener {
            override fun onItemSelected(item: String) {
                val repository = NetworkLogRepository.getInstance()
                // A label missing from methods falls back to ALL.
                repository.filterType = methods[item] ?: FilterType.ALL
                repository.refreshList()
            }
        })

        val sortBtn = findViewById<SortBtn>(R.id.sort)
        sortBtn.setDirection(SortDirection.DESC)
        sortBtn.setListener(object : com.bytedance.applog.devtools.SortDirectionListener {
            override fun onDirectionChanged(direction: SortDirection) {
                val repository = NetworkLogRepository.getInstance()
                // Only the order changes; refreshList re-sorts and reposts the list.
                repository.sortOrder = direction
                repository.refreshList()
            }
        })

        val content = findViewById<RecyclerView>(R.id.content)
        val adapter = NetworkListAdapter()
        content.adapter = adapter
        content.layoutManager = LinearLayoutManager(context)
        listObserver = ListUpdateObserver(adapter)
        // Observed from init, so the list fills even before the view is attached.
        NetworkLogRepository.getInstance().requestListLiveData.observeForever(listObserver)
        NetworkLogRepository.getInstance().refreshList()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // LiveData ignores an observer that is already registered forever, so this matters only
        // after a detach.
        NetworkLogRepository.getInstance().requestListLiveData.observeForever(listObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing the observer on detach stops a closed screen from being updated through the
        // LiveData.
        NetworkLogRepository.getInstance().requestListLiveData.removeObserver(listObserver)
    }

    companion object {
        /**
         * linkedMapOf keeps insertion order for the menu labels.
         */
        val methods = linkedMapOf("全部方法" to FilterType.ALL, "GET" to FilterType.GET, "POST" to FilterType.POST)
    }
}
