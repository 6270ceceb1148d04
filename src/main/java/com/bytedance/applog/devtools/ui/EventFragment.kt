/*
 * Shows the DevTools event list for the app held in AppContext.currentAppId, with a keyword box,
 * drop-down filters, a sort button and count badges. Each filter control writes one field on the
 * shared DevToolsViewModel and calls reload. The list adapter is fed by an observer on the view
 * model's events. Subscriptions made with observe are recorded so they can be dropped on detach
 * and restored on attach, and the app id observer moves a single status observer to the selected
 * app's status.
 */
package com.bytedance.applog.devtools.ui

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.devtools.AppContext
import com.bytedance.applog.devtools.AppStatusStore
import com.bytedance.applog.devtools.ClearConfirmListener
import com.bytedance.applog.devtools.DevToolsViewModel
import com.bytedance.applog.devtools.EventListAdapter
import com.bytedance.applog.devtools.EventListObserver
import com.bytedance.applog.devtools.EventSearchScope
import com.bytedance.applog.devtools.EventStatusObserver
import com.bytedance.applog.devtools.IgnoreEditorActionListener
import com.bytedance.applog.devtools.ItemSelectListener
import com.bytedance.applog.devtools.KeywordTextWatcher
import com.bytedance.applog.devtools.MetaRefreshListener
import com.bytedance.applog.devtools.MetaRefreshLongClickListener
import com.bytedance.applog.devtools.MoreFilterToggleListener
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.SortDirection
import com.bytedance.applog.devtools.ui.component.DropMenu
import com.bytedance.applog.devtools.ui.component.IconTextView
import com.bytedance.applog.devtools.ui.component.MoreBtn
import com.bytedance.applog.devtools.ui.component.SortBtn

class EventFragment(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    /**
     * Assigned in initView, which runs from init, so they are ready before the app id observer is
     * registered.
     */
    lateinit var keyword: EditText
    lateinit var content: RecyclerView

    lateinit var totalNum: IconTextView
    lateinit var warningNum: IconTextView
    lateinit var successNum: IconTextView
    lateinit var dbNum: IconTextView

    /** What this screen observes while it is attached to a window. */
    private val observed = mutableListOf<Pair<LiveData<*>, Observer<*>>>()
    /**
     * One instance is kept for the view's life so it can be removed from the previous app's status
     * before being added to the next.
     */
    private val statusObserver = EventStatusObserver(this)
    /**
     * The status data that statusObserver is attached to, null until the first app id arrives.
     */
    private var status: LiveData<String>? = null

    /**
     * Initializers and init blocks run in declaration order, so observed and statusObserver must
     * stay declared above this block or observe would use them before they exist.
     */
    init {
        initView()

        // appId is set before reload so the reload queries the newly selected app. Each new id
        // also moves the status observer to that app's info.
        observe(AppContext.currentAppId, Observer { appId ->
            val viewModel = DevToolsViewModel.holder.get()
            viewModel.appId = appId
            viewModel.reload()

            val appInfo = AppStatusStore.get(appId)
            // Detaching from the old status first keeps the badges tied to one app; a repeated id
            // just removes and re-adds the same data.
            status?.removeObserver(statusObserver)
            status = appInfo.status.apply { observeForever(statusObserver) }
        })
    }

    /**
     * Registers at once and records the pair, so the subscription is undone on detach and repeated
     * on attach; the status subscription bypasses this list.
     */
    private fun <T> observe(data: LiveData<T>, observer: Observer<in T>) {
        data.observeForever(observer)
        observed.add(data to observer)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The list holds star-projected types, so each pair is cast to Any? to call
        // observeForever. Re-adding an observer gives LiveData a fresh wrapper, so the latest app
        // id is delivered again, which reloads the view model and re-attaches the status observer.
        @Suppress("UNCHECKED_CAST")
        observed.forEach { (data, observer) -> (data as LiveData<Any?>).observeForever(observer as Observer<Any?>) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        @Suppress("UNCHECKED_CAST")
        observed.forEach { (data, observer) -> (data as LiveData<Any?>).removeObserver(observer as Observer<Any?>) }
        // The status observer is not in observed, so it is removed here by hand; the app id
        // observer restores it on the next attach.
        status?.removeObserver(statusObserver)
        // No event screen picks the app now, so the badge counts the current app's rows again.
        DevToolsViewModel.holder.get().appId = null
    }

    /**
     * Inflates the layout into this view, then wires controls; the adapter is set on the list
     * before its observer is registered, so the first delivered events reach it.
     */
    fun initView() {
        inflate(context, R.layout.applog_devtools_fragment_event, this)

        val body = findViewById<LinearLayout>(R.id.body)
        val layoutTransition = body.layoutTransition
        // Needs body to carry a LayoutTransition from the layout, or this call throws; CHANGING
        // also animates children that only change size or position.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        keyword = findViewById(R.id.keyword)
        keyword.setOnEditorActionListener(IgnoreEditorActionListener.instance)
        keyword.addTextChangedListener(KeywordTextWatcher())

        val moreBtn = findViewById<MoreBtn>(R.id.more_btn)
        val morePanel = findViewById<LinearLayout>(R.id.filter_more_panel)
        moreBtn.setListener(MoreFilterToggleListener(morePanel))

        findViewById<ImageView>(R.id.clear).setOnClickListener(
            ClearConfirmListener.instance
        )

        val pullBtn = findViewById<ImageView>(R.id.pull)
        pullBtn.setOnClickListener(MetaRefreshListener(this))
        pullBtn.setOnLongClickListener(MetaRefreshLongClickListener(this))

        initMenus()

        totalNum = findViewById(R.id.event_total_num)
        successNum = findViewById(R.id.event_success_num)
        dbNum = findViewById(R.id.event_db_num)
        warningNum = findViewById(R.id.event_warning_num)

        content = findViewById(R.id.content)
        val adapter = EventListAdapter()
        content.adapter = adapter

        content.layoutManager = LinearLayoutManager(context)

        // Recorded through observe, so the event list stops updating while the view is detached.
        observe(DevToolsViewModel.holder.get().events, EventListObserver(this, adapter))
    }

    /**
     * Each drop menu lists a companion map's keys in insertion order (mutableMapOf keeps it), and
     * the matching listener maps the chosen key back to its value.
     */
    fun initMenus() {
        val searchScope = findViewById<DropMenu>(R.id.search_scope)
        searchScope.setItems(searchScopes.keys.toList())
        searchScope.setOnSelectListener(SearchScopeSelectListener())

        val eventType = findViewById<DropMenu>(R.id.type)
        eventType.setItems(eventTypes.keys.toList())
        eventType.setOnSelectListener(TypeSelectListener())
        observe(DevToolsViewModel.holder.get().types, DropMenuObserver(eventType))

        val sortBtn = findViewById<SortBtn>(R.id.sort)
        sortBtn.setDirection(SortDirection.DESC)
        sortBtn.setListener(SortDirectionListener())

        val localStatus = findViewById<DropMenu>(R.id.filter_local_status)
        localStatus.setItems(localStatusCodes.keys.toList())
        localStatus.setOnSelectListener(LocalStatusSelectListener())

        val remoteStatus = findViewById<DropMenu>(R.id.filter_remote_status)
        remoteStatus.setItems(remoteStatusCodes.keys.toList())
        remoteStatus.setOnSelectListener(RemoteStatusSelectListener())
    }

    /**
     * Each listener below sets one filter on the shared view model and calls reload; a label
     * missing from its map falls back to the same value as that map's first, no-filter entry.
     */
    class SearchScopeSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            val viewModel = DevToolsViewModel.holder.get()
            // For example, picking the second scope label sets NAME; an unknown label sets ALL.
            viewModel.searchScope = searchScopes[item] ?: EventSearchScope.ALL
            viewModel.reload()
        }
    }

    class TypeSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            val viewModel = DevToolsViewModel.holder.get()
            viewModel.eventType = eventTypes[item] ?: ""
            viewModel.reload()
        }
    }

    class SortDirectionListener : com.bytedance.applog.devtools.SortDirectionListener {
        override fun onDirectionChanged(direction: SortDirection) {
            val viewModel = DevToolsViewModel.holder.get()
            viewModel.sortDirection = direction
            viewModel.reload()
        }
    }

    class LocalStatusSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            val viewModel = DevToolsViewModel.holder.get()
            // Codes are not consecutive: the map skips 3, so the fifth label stores 4.
            viewModel.localStatus = localStatusCodes[item] ?: -1
            viewModel.reload()
        }
    }

    class RemoteStatusSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            val viewModel = DevToolsViewModel.holder.get()
            viewModel.remoteStatus = remoteStatusCodes[item] ?: -1
            viewModel.reload()
        }
    }

    companion object {

        /**
         * Label-to-value tables shared by all instances; being mutable, entries added elsewhere
         * would show in menus built afterwards.
         */
        val searchScopes = mutableMapOf<String, EventSearchScope>()
        val eventTypes = mutableMapOf<String, String>()
        val localStatusCodes = mutableMapOf<String, Int>()
        val remoteStatusCodes = mutableMapOf<String, Int>()

        init {
            // Insertion order here is menu order, so the first line of each table is what its menu
            // lists first.
            searchScopes["模糊搜索"] = EventSearchScope.ALL
            searchScopes["事件名搜索"] = EventSearchScope.NAME

            eventTypes["全部类型"] = ""
            eventTypes["自定义事件"] = "EVENT_V3_0"
            eventTypes["预置事件"] = "EVENT_V3_1"
            eventTypes["全埋点事件"] = "EVENT_V3_2"
            eventTypes["应用启动"] = "LAUNCH"
            eventTypes["应用退出"] = "TERMINATE"
            eventTypes["用户属性"] = "PROFILE"
            eventTypes["内部监控"] = "TRACE"

            // codes of the event's local upload state, -1 means any
            localStatusCodes["全部上报状态"] = -1
            localStatusCodes["已创建"] = 0
            localStatusCodes["已采集"] = 1
            localStatusCodes["已缓存"] = 2
            localStatusCodes["上报成功"] = 4
            localStatusCodes["上报失败"] = 5

            remoteStatusCodes["全部录入状态"] = -1
            remoteStatusCodes["已禁用"] = 0
            remoteStatusCodes["正常上报"] = 1
            remoteStatusCodes["未验收"] = 2
            remoteStatusCodes["已删除"] = 4
        }
    }
}
