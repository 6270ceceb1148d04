/*
 * Tests the app info and status screens by emitting SDK bus events or initing hosts, then reading
 * the texts of the attached fragment. The info screen follows whichever app is current and is
 * rebuilt for a new one. Its cards show device ids, header info, config and AB config, with a tip
 * for sensitive config keys and a copy button for card JSON. The status screen shows a summary,
 * check results and the blocklist.
 */
package com.bytedance.applog.devtools

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bytedance.applog.devtools.ui.AppInfoFragment
import com.bytedance.applog.devtools.ui.StatusFragment
import com.bytedance.applog.log.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class InfoScreensTest : DevtoolsTest() {
    @Test
    fun appInfoShowsTheCurrentAppAndIsRebuiltForANewOne() {
        hostApp("50001").setHeaderInfo("user_level", "vip")
        // An AB config event with no config object, which leaves that card empty.
        EventBus.global.get().emit("applog_set_abconfig", JSONObject().put("appId", "50001"))
        makeCurrent("50001")
        val activity = resumedActivity()
        val fragment = attach(activity, AppInfoFragment(activity, null))
        val first = AppStatusStore.get("50001")
        assertTrue(texts(fragment).containsAll(listOf(first.did.value, first.installId.value, first.ssid.value, "vip", "已开启", "test")))
        // The AB config is empty, so its card holds the placeholder.
        assertTrue("暂无数据" in texts(fragment))

        hostApp("50002")
        makeCurrent("50002")
        val shown = texts(fragment)
        assertTrue(AppStatusStore.get("50002").did.value in shown)
        // The first app's device id is gone, so the screen was rebuilt rather than appended to.
        assertFalse(first.did.value in shown)
    }

    @Test
    fun sensitiveConfigKeyGetsATipAndCardJsonIsCopied() {
        // Setting imei in the init config is what makes the tip view visible.
        val config = JSONObject().put("imei", true)
        EventBus.global.get().emit("applog_init_begin", JSONObject().put("appId", "50003").put("config", config))
        val ab = JSONObject().put("exp", JSONObject().put("vid", "1"))
        EventBus.global.get().emit("applog_set_abconfig", JSONObject().put("appId", "50003").put("config", ab))
        idle()
        makeCurrent("50003")
        val activity = resumedActivity()
        val fragment = attach(activity, AppInfoFragment(activity, null))
        val tip = fragment.findViewById<View>(R.id.tip)
        assertEquals(View.VISIBLE, tip.visibility)
        tip.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals(listOf("敏感参数"), texts(popup))

        // Only one copy button is visible, the one on the AB config card, and its JSON is copied
        // with an indent of 2.
        val copy = views(fragment).filter { it.id == R.id.copy_btn && it.visibility == View.VISIBLE }.single()
        copy.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(ab.toString(2), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun statusShowsSummaryChecksAndBlocklist() {
        hostApp("50004")
        makeCurrent("50004")
        val activity = resumedActivity()
        val fragment = attach(activity, StatusFragment(activity))
        val shown = texts(fragment)
        assertTrue(shown.containsAll(listOf("6.16.0-stub", "50004：已初始化", "已启动", "已注册")))

        // The blocklist is posted straight to the store, keyed by its label, to show that the list
        // view follows it.
        AppStatusStore.get("50004").blocklistLiveData.postValue(JSONObject().put("禁用V3事件", org.json.JSONArray().put("spam")))
        idle()
        assertTrue("spam" in texts(fragment.blocklist as ViewGroup))
    }
}
