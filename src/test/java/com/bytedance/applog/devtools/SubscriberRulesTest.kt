/*
 * Feeds raw payloads to the SDK event bus and checks which ones the store subscribers accept and
 * how they apply them.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SubscriberRulesTest : DevtoolsTest() {
    @Test
    fun subscribersFollowThePayloadRules() {
        val bus = EventBus.global.get()
        bus.emit("applog_init_begin", JSONObject().put("appId", "10003").put("config", JSONObject().put("a", 1).put("b", 1)))
        idle()
        val app = AppStatusStore.get("10003")
        // A config without a channel shows "--" as the channel, and init begin alone sets the
        // in-progress status.
        assertEquals("--", app.channelLiveData.value)
        assertEquals("正在初始化...", app.status.value)
        bus.emit("applog_init_end", "10003")
        bus.emit("applog_update_config", JSONObject().put("appId", "10003").put("config", JSONObject().put("b", 2)))
        idle()
        assertEquals("已初始化", app.status.value)
        // update_config merges into the stored config, so a is kept and b is overwritten to 2.
        assertEquals("{\"a\":1,\"b\":2}", app.configLiveData.value.toString())

        bus.emit("applog_init_begin", JSONObject().put("appId", "10004").put("encrypted", true))
        bus.emit("applog_init_end", "YOUR_DEVTOOLS_APP_ID")
        idle()
        // Neither the encrypted init begin nor the init end for YOUR_DEVTOOLS_APP_ID sets any
        // status.
        assertNull(AppStatusStore.get("10004").status.value)
        assertNull(AppStatusStore.get("YOUR_DEVTOOLS_APP_ID").status.value)

        val requests = NetworkLogRepository.getInstance().requests
        val request = JSONObject().put("appId", "10003").put("nid", "n1").put("url", "http://localhost/x")
        bus.emit("applog_do_request_begin", JSONObject(request.toString()).put("header", JSONObject().put("imei", "1")))
        bus.emit("applog_do_request_begin", JSONObject(request.toString()).put("nid", ""))
        // Neither request is recorded: the first has no data and carries an imei header, and the
        // second has an empty nid.
        assertTrue(requests.none { it.appId == "10003" })
        bus.emit("applog_do_request_begin", JSONObject(request.toString()).put("data", JSONObject()))
        // With a data object, the request is recorded as a POST.
        assertEquals(FilterType.POST, requests.single { it.appId == "10003" }.category)
    }
}
