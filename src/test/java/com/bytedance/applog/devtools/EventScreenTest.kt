/*
 * Tests the event list screen against real host instances. Each test inits a host, makes it
 * current and attaches a fresh EventFragment, then tracks, flushes or emits bus events and reads
 * the adapter and counters after idling. Cases cover counts and status labels, keyword, scope,
 * type, status and sort filters, and clearing with and without removal. They also cover metadata
 * pulls from a local MetaServer, the detail page and the six-hour metadata cache. tearDown resets
 * the static clear flag and closes the shared panel so later tests don't inherit them.
 */
package com.bytedance.applog.devtools

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.bytedance.applog.devtools.ui.EventFragment
import com.bytedance.applog.log.EventBus
import com.bytedance.applog.server.MetaServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class EventScreenTest : DevtoolsTest() {
    private lateinit var fragment: EventFragment

    @After
    fun tearDown() {
        AppLogDevTools.removeEventWhenClear = false
        DevToolsPanel.instance.close()
    }

    /**
     * Returns the host instance and sets the fragment field as a side effect, so tests must call
     * this before reading the fragment.
     */
    private fun open(appId: String) = hostApp(appId).also {
        makeCurrent(appId)
        val activity = resumedActivity()
        fragment = attach(activity, EventFragment(activity, null))
    }

    private fun shown() = (fragment.content.adapter as EventListAdapter).events.map { it.name }

    /**
     * Counter texts in the order total, success, db and warning.
     */
    private fun counts() = listOf(fragment.totalNum, fragment.successNum, fragment.dbNum, fragment.warningNum).map { it.text.toString() }

    @Test
    fun trackedEventsShowWithTheirStatusesCountsAndWarnings() {
        val host = open("60001")
        host.onEventV3("buy", JSONObject().put("price", 3))
        host.onEventV3("Bad Name!", null)
        idle()
        // Two events are tracked and none is uploaded yet; only "Bad Name!" fails the key format
        // check, so one event has warnings.
        assertEquals(listOf("2", "0", "0", "1"), counts())
        assertTrue(texts(fragment.content).containsAll(listOf("已采集", "1项异常")))

        host.flush()
        idle()
        // Flushing uploads both, so the success count matches the total, while the warning count
        // is unchanged.
        assertEquals(listOf("2", "2", "0", "1"), counts())
        assertTrue("已上报" in texts(fragment.content))
    }

    @Test
    fun searchFiltersAndSortChangeTheList() {
        val host = open("60002")
        host.onEventV3("buy", JSONObject().put("item", "book"))
        host.onEventV3("view", JSONObject().put("page", "buy_page"))
        host.flush()
        host.onEventV3("share", null)
        // A launch event arrives straight on the bus rather than through onEventV3, with eid -1
        // and type LAUNCH.
        EventBus.global.get().emit("applog_event_receive", JSONObject().put("appId", "60002").put("eid", -1).put("type", "LAUNCH")
            .put("event", JSONObject().put("event", "launch").put("local_time_ms", System.currentTimeMillis())))
        idle()
        // Newest first by default, so the launch emitted last leads the list.
        assertEquals(listOf("launch", "share", "view", "buy"), shown())

        fragment.keyword.setText("buy")
        idle()
        // The default scope also matches property values, so "view" matches through its page value
        // buy_page.
        assertEquals(listOf("view", "buy"), shown())
        choose(fragment, R.id.search_scope, "事件名搜索")
        // With the name-only scope, only the event named buy remains.
        assertEquals(listOf("buy"), shown())
        fragment.keyword.setText("")
        choose(fragment, R.id.type, "应用启动")
        assertEquals(listOf("launch"), shown())
        choose(fragment, R.id.type, "全部类型")
        // Only the two flushed before share was tracked count as uploaded; share was never flushed
        // and launch came from the bus.
        choose(fragment, R.id.filter_local_status, "上报成功")
        assertEquals(listOf("view", "buy"), shown())
        // The sort button flips the list to oldest first.
        fragment.findViewById<View>(R.id.sort).performClick()
        idle()
        assertEquals(listOf("buy", "view"), shown())

        choose(fragment, R.id.filter_local_status, "全部上报状态")
        choose(fragment, R.id.type, "应用启动")
        fragment.findViewById<View>(R.id.clear).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        host.onEventV3("after_clear", null)
        idle()
        // Confirming the clear resets the type filter to all types, and only events tracked
        // afterwards are listed.
        assertEquals("全部类型", fragment.findViewById<TextView>(R.id.type).text.toString())
        assertEquals(listOf("after_clear"), shown())
    }

    @Test
    fun clearHidesOrRemovesTheEventsAfterConfirming() {
        val host = open("60003")
        host.onEventV3("buy", null)
        idle()
        fragment.findViewById<View>(R.id.clear).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // With removeEventWhenClear off, a clear only hides rows, and the view model still holds
        // the event.
        assertEquals(listOf<String>(), shown())
        assertTrue(DevToolsViewModel.holder.get().allEvents.any { it.appId() == "60003" })

        AppLogDevTools.removeEventWhenClear = true
        fragment.findViewById<View>(R.id.clear).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // With it on, the clear empties the view model, yet events tracked afterwards still show.
        assertTrue(DevToolsViewModel.holder.get().allEvents.isEmpty())
        host.onEventV3("next", null)
        idle()
        assertEquals(listOf("next"), shown())
    }

    @Test
    fun pulledMetadataMarksNewEventsAndDisabledOnes() {
        val host = open("60004")
        host.onEventV3("buy", JSONObject().put("price", "3"))
        host.onEventV3("new_one", null)
        idle()
        fragment.findViewById<View>(R.id.pull).performClick()
        // Without an OpenAPI key pair, the pull stops with a toast and fetches nothing.
        assertEquals("获取元数据前请先设置AK&SK", ShadowToast.getTextOfLatestToast())

        val server = MetaServer()
        // The served metadata names buy with an alias, status 0 and an int price param; new_one is
        // absent from it.
        server.meta["60004"] = JSONArray().put(JSONObject().put("name", "buy").put("cn_name", "购买").put("status", 0)
            .put("params", JSONArray().put(JSONObject().put("name", "price").put("value_type", "int"))))
        AppLogDevTools.setCustomDomain(server.domain)
        AppLogDevTools.setOpenApiAuthKey("60004", "ak", "sk")
        fragment.findViewById<View>(R.id.pull).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "元数据已刷新" }
        val rows = (fragment.content.adapter as EventListAdapter).events.associateBy { it.name }
        assertEquals("购买", rows.getValue("buy").alias())
        assertEquals(0, rows.getValue("buy").status)
        // The one warning on buy comes from status 0, which the validator reports as a disabled
        // event; the string price "3" passes the int check.
        assertEquals(1, rows.getValue("buy").warningCount)
        assertEquals(mapOf("event" to "T:新增事件"), rows.getValue("new_one").tips())
        assertTrue(texts(fragment.content).containsAll(listOf("已禁用", "未录入")))
        server.stop()
    }

    @Test
    fun tappingARowOpensItsDetailPage() {
        open("60005").onEventV3("Bad Name!", JSONObject().put("price", 3))
        AppLogDevTools.show()
        DevToolsPanel.instance.select(2)
        idle()
        val host = PageNavigator.host!!
        // Climbs three parents from the alias text to reach the clickable row, so this depends on
        // the row layout's nesting.
        val row = views(host).single { it.id == R.id.alias }.parent.parent.parent as View
        row.performClick()
        // The detail page is pushed as the navigator host's last child.
        val page = host.getChildAt(host.childCount - 1)
        val shown = texts(page)
        assertTrue(shown.any { it.startsWith("‹ 返回") })
        assertTrue(shown.any { it.contains("\"price\": 3") })
        val tip = views(page).filterIsInstance<TextView>().single { it.text.startsWith("警告 · event") }
        // After the tap, the tip holds the full warning message.
        tip.performClick()
        assertEquals("警告 · event：KEY不合法（支持字母数字._-，且不超过255个字符）", tip.text.toString())
    }

    @Test
    fun cachedMetadataIsUsedForSixHoursThenFetchedAgain() {
        hostApp("60006")
        val validator = EventValidator.getInstance("60006")
        // Cached metadata is saved first, so the loader uses it without any server.
        EventMetaStore.saveEventMeta("60006", JSONArray().put(JSONObject().put("name", "cached")))
        EventMetaLoader("60006").run()
        idle()
        assertEquals(setOf("cached"), validator.events.keys)

        // Backdates the save time to 21600001 ms ago, one millisecond past six hours (6 ×
        // 3,600,000), so the next run fetches from the server.
        EventMetaStore.prefs!!.edit().putLong("event_meta_ts@60006", System.currentTimeMillis() - 21600001).commit()
        val server = MetaServer()
        server.meta["60006"] = JSONArray().put(JSONObject().put("name", "fetched"))
        AppLogDevTools.setCustomDomain(server.domain)
        AppLogDevTools.setOpenApiAuthKey("60006", "ak", "sk")
        EventMetaLoader("60006").run()
        idle()
        assertTrue("fetched" in validator.events.keys)
        server.stop()
    }
}
