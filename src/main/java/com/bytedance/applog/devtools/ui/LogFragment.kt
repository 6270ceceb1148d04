/*
 * Shows the DevTools log list with a keyword box, module and level filters, a sort button, and
 * clear and share actions. Filter controls and the app id observer each set one field on the
 * shared LogRepository and call reload, and a LogObserver feeds the repository's logs to the list
 * adapter. That observer is added at creation and again on attach, and removed on detach.
 */
package com.bytedance.applog.devtools.ui

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.devtools.AppContext
import com.bytedance.applog.devtools.ItemSelectListener
import com.bytedance.applog.devtools.LogAdapter
import com.bytedance.applog.devtools.LogClearClickListener
import com.bytedance.applog.devtools.IgnoreEditorActionListener
import com.bytedance.applog.devtools.MoreFilterToggleListener
import com.bytedance.applog.devtools.LogObserver
import com.bytedance.applog.devtools.LogRepository
import com.bytedance.applog.devtools.LogShareListener
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.SearchLogWatcher
import com.bytedance.applog.devtools.SortDirection
import com.bytedance.applog.devtools.ui.component.DropMenu
import com.bytedance.applog.devtools.ui.component.MoreBtn
import com.bytedance.applog.devtools.ui.component.SortBtn

class LogFragment(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    lateinit var keyword: EditText
    lateinit var content: RecyclerView
    /**
     * Kept so the exact instance registered in initView can be removed on detach and re-added on
     * attach.
     */
    private lateinit var logObserver: LogObserver

    init {
        initView()
        // ChangedObserver is one object for all LogFragment instances, so registering it from a
        // second instance leaves LiveData with a single subscription.
        AppContext.currentAppId.observeForever(ChangedObserver)
    }

    fun initView() {
        inflate(context, R.layout.applog_devtools_fragment_log, this)

        val body = findViewById<LinearLayout>(R.id.body)
        val layoutTransition = body.layoutTransition
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        keyword = findViewById(R.id.keyword)
        keyword.setOnEditorActionListener(IgnoreEditorActionListener.instance)
        keyword.addTextChangedListener(SearchLogWatcher())

        val moreBtn = findViewById<MoreBtn>(R.id.more_btn)
        val morePanel = findViewById<LinearLayout>(R.id.filter_more_panel)
        moreBtn.setListener(MoreFilterToggleListener(morePanel))

        findViewById<ImageView>(R.id.clear).setOnClickListener(LogClearClickListener.instance)
        findViewById<ImageView>(R.id.share).setOnClickListener(LogShareListener(this))

        initMenus()

        content = findViewById(R.id.content)
        val adapter = LogAdapter()
        content.adapter = adapter

        content.layoutManager = LinearLayoutManager(context)

        // Registered here at creation; the attach-time call with the same instance does nothing
        // while it is still subscribed, and after a detach it subscribes again and receives the
        // latest logs.
        LogRepository.holder.get().logs.observeForever(LogObserver(adapter).also { logObserver = it })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogRepository.holder.get().logs.observeForever(logObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogRepository.holder.get().logs.removeObserver(logObserver)
    }

    /**
     * Menus list the keys of moduleCodes and levelCodes in insertion order, and the listeners
     * below map the chosen key back to its code.
     */
    fun initMenus() {
        val module = findViewById<DropMenu>(R.id.module)
        module.setItems(moduleCodes.keys.toList())
        module.setOnSelectListener(ModuleSelectListener())

        val level = findViewById<DropMenu>(R.id.level)
        level.setItems(levelCodes.keys.toList())
        level.setOnSelectListener(LevelSelectListener())

        val sortBtn = findViewById<SortBtn>(R.id.sort)
        sortBtn.setDirection(SortDirection.DESC)
        sortBtn.setListener(SortDirectionListener())
    }

    object ChangedObserver : Observer<String?> {
        override fun onChanged(t: String?) {
            val repository = LogRepository.holder.get()
            // The app id must be non-null when it changes; a null value throws at this assertion
            // before the repository is touched.
            repository.appId = t!!
            repository.reload()
        }
    }

    class ModuleSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            val repository = LogRepository.holder.get()
            // A label missing from the map gives -1, the same as the first, unrestricted entry of
            // both tables.
            repository.module = moduleCodes[item] ?: -1
            repository.reload()
        }
    }

    class LevelSelectListener : ItemSelectListener {
        override fun onItemSelected(item: String) {
            val repository = LogRepository.holder.get()
            repository.level = levelCodes[item] ?: -1
            repository.reload()
        }
    }

    class SortDirectionListener: com.bytedance.applog.devtools.SortDirectionListener {
        override fun onDirectionChanged(direction: SortDirection) {
            val repository = LogRepository.holder.get()
            repository.sortDirection = direction
            repository.reload()
        }
    }

    companion object {

        /**
         * Insertion order is menu order: the module entry with code 0 is added last, so it appears
         * at the bottom even though its code is lowest.
         */
        val moduleCodes = mutableMapOf<String, Int>()
        val levelCodes = mutableMapOf<String, Int>()

        init {
            moduleCodes["模块不限"] = -1
            moduleCodes["设备注册"] = 1
            moduleCodes["AB实验"] = 2
            moduleCodes["ALink"] = 3
            moduleCodes["埋点"] = 4
            moduleCodes["数据库"] = 5
            moduleCodes["埋点验证"] = 6
            moduleCodes["视图曝光"] = 7
            moduleCodes["内部监控"] = 8
            moduleCodes["用户属性"] = 9
            moduleCodes["圈选"] = 10
            moduleCodes["网络请求"] = 11
            moduleCodes["其他"] = 0

            // Level codes run upward from 0 for the first named level to 5 for the last, with -1
            // for no restriction.
            levelCodes["Level不限"] = -1
            levelCodes["VERBOSE"] = 0
            levelCodes["DEBUG"] = 1
            levelCodes["INFO"] = 2
            levelCodes["WARNING"] = 3
            levelCodes["ERROR"] = 4
            levelCodes["ASSERT"] = 5
        }
    }
}
