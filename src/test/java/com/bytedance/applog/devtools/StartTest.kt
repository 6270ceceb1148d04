/*
 * Checks end to end that initing a host, tracking two events and flushing fills every store: app
 * status, the event view model, the log repository and the network log.
 */
package com.bytedance.applog.devtools

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : DevtoolsTest() {
    @Test
    fun hostInitTrackAndFlushFillEveryStore() {
        val host = hostApp("10001")
        host.onEventV3("buy", JSONObject().put("price", 3))
        host.onEventV3("share", JSONObject().put("to", "wechat"))
        host.flush()
        idle()

        hostApp("10002")
        // Initing a second host leaves the first as the current app.
        assertEquals("10001", AppContext.currentAppId.value)
        val app = AppStatusStore.get("10001")
        assertEquals("已初始化", app.status.value)
        assertEquals("test", app.configLiveData.value!!.getString("channel"))
        assertTrue(app.did.value!!.isNotEmpty())
        assertTrue(app.serverTimeDiff.value!!.endsWith("ms"))
        val events = DevToolsViewModel.holder.get().allEvents.filter { it.appId() == "10001" }
        assertEquals(listOf("buy", "share"), events.map { it.name })
        // Both events are marked uploaded after the flush.
        assertTrue(events.all { it.localStatus == EventLocalStatus.UPLOADED })
        assertTrue(LogRepository.holder.get().allLogs.any { it.appId == "10001" && it.message.startsWith("event received: buy") })
        // There is exactly one upload for this app, and it completed with HTTP 200.
        val upload = NetworkLogRepository.getInstance().requests.single { it.url.contains("aid=10001") }
        assertEquals(RequestState.COMPLETED, upload.state)
        assertEquals(200, upload.statusCode)
    }
}
