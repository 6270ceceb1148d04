/*
 * Stand-in for the host analytics SDK (outside code that no registry serves). An instance does the
 * SDK's part for the devtools panel: it publishes each step on EventBus.global (init, device
 * register, start, headers, events received, saved, packed and uploaded, requests begun and ended)
 * and hands its log lines to the registered processors. Uploads go over HTTP to the URL in the
 * system property "applog.upload.url", which defaults to this machine (see server/CollectorServer).
 */
package com.bytedance.applog

import android.app.Activity
import android.content.Context
import com.bytedance.applog.log.EventBus
import com.bytedance.applog.log.LogInfo
import com.bytedance.applog.log.LogProcessorHolder
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

object AppLog {
    const val SDK_VERSION = "6.16.0-stub"
    const val URL_PROPERTY = "applog.upload.url"
    const val DEFAULT_URL = "http://localhost:8765/service/2/app_log/"

    internal val eventIds = AtomicLong()

    @JvmStatic
    fun newInstance(): IAppLogInstance = AppLogInstance()
}

internal class AppLogInstance : IAppLogInstance {
    private var appId = ""
    private var channel = ""
    private var started = false
    private var encryptAndCompress = true
    private val header = JSONObject()
    private val pending = mutableListOf<Pair<Long, JSONObject>>()
    private val saved = mutableListOf<Pair<Long, JSONObject>>()

    private fun emit(topic: String, data: Any?) = EventBus.global.get().emit(topic, data)

    private fun payload() = JSONObject().put("appId", appId)

    private fun log(module: Int, level: Int, message: String, throwable: Throwable? = null) =
        LogProcessorHolder.dispatch(LogInfo(appId, module, level, message, throwable))

    override fun init(context: Context, config: InitConfig) {
        appId = config.appId
        channel = config.channel
        emit("applog_init_begin", payload().put("channel", channel).put("config", config.toJson()))
        log(LogInfo.MODULE_OTHER, LogInfo.INFO, "init appId=$appId channel=$channel")

        // Ids are made once per install and kept in the app's preferences.
        val prefs = context.getSharedPreferences("applog_stub_$appId", Context.MODE_PRIVATE)
        fun id(key: String, make: () -> String) =
            prefs.getString(key, null) ?: make().also { prefs.edit().putString(key, it).apply() }
        // In this stub the device ids are random numbers and UUIDs that are made on the device and
        // kept in its preferences, and no request is sent; the real SDK gets its device id from
        // the server through a device register request.
        val device = payload()
            .put("did", id("did") { Random.nextLong(1_000_000_000_000L, 9_999_999_999_999L).toString() })
            .put("installId", id("installId") { Random.nextLong(1_000_000_000_000L, 9_999_999_999_999L).toString() })
            .put("ssid", id("ssid") { UUID.randomUUID().toString() })
            .put("bdDid", id("bdDid") { UUID.randomUUID().toString().replace("-", "").uppercase() })
            .put("uuid", id("uuid") { UUID.randomUUID().toString() })
            .put("uuidType", "default")
        emit("applog_local_did_load", payload().put("did", device.optString("did")))
        emit("applog_device_register_end", device)
        log(LogInfo.MODULE_DEVICE_REGISTER, LogInfo.INFO, "device registered did=${device.optString("did")}")
        emit("applog_init_end", appId)
        if (config.isAutoStart) start()
    }

    override fun start() {
        if (started) return
        started = true
        fetchSettings()
        val custom = System.getProperty(AppLog.URL_PROPERTY) != null
        emit("applog_start_end", payload()
            .put("header", JSONObject().put("AppLog版本号", AppLog.SDK_VERSION).put("渠道", channel))
            .put("domain", JSONObject().put("服务域名配置", if (custom) "自定义" else "SaaS默认").put("AppLog版本地区", "国内")))
        log(LogInfo.MODULE_OTHER, LogInfo.INFO, "started")
    }

    /** The collector's settings for this app, each published on its topic. */
    private fun fetchSettings() {
        val url = System.getProperty(AppLog.URL_PROPERTY, AppLog.DEFAULT_URL).replace("/app_log/", "/log_settings/")
        try {
            val settings = JSONObject(URL("$url?aid=$appId").readText())
            SETTING_TOPICS.forEach { (key, topic) -> settings.opt(key)?.let { emit(topic, payload().put("config", it)) } }
            log(LogInfo.MODULE_AB, LogInfo.INFO, "settings fetched: ${settings.length()}")
        } catch (t: Throwable) {
            log(LogInfo.MODULE_NETWORK, LogInfo.ERROR, "fetch settings failed", t)
        }
    }

    override fun onResume(activity: Activity) {
        log(LogInfo.MODULE_OTHER, LogInfo.DEBUG, "resume ${activity.javaClass.simpleName}")
    }

    override fun onEventV3(event: String, params: JSONObject?) {
        val eid = AppLog.eventIds.incrementAndGet()
        val json = JSONObject().put("event", event).put("params", params ?: JSONObject())
            .put("local_time_ms", System.currentTimeMillis()).put("event_id", eid)
        synchronized(this) { pending.add(eid to json) }
        emit("applog_event_receive", payload().put("eid", eid).put("type", "EVENT_V3").put("category", 0).put("event", json))
        log(LogInfo.MODULE_EVENT, LogInfo.DEBUG, "event received: $event")
    }

    override fun flush() {
        val batch = synchronized(this) { pending.toList().also { pending.clear(); saved.addAll(it) } }
        if (batch.isNotEmpty()) {
            emit("applog_event_save_db", payload().put("eids", JSONArray(batch.map { it.first })))
            log(LogInfo.MODULE_DATABASE, LogInfo.DEBUG, "saved ${batch.size} events")
        }
        // Saved events wait in the database until the instance is started.
        if (!started) return
        val packed = synchronized(this) { saved.toList().also { saved.clear() } }
        if (packed.isEmpty()) return
        val eids = JSONArray(packed.map { it.first })
        emit("applog_event_pack", payload().put("eids", eids))
        val success = upload(JSONArray(packed.map { it.second }))
        if (!success) synchronized(this) { saved.addAll(0, packed) }
        emit("applog_event_upload_eid", payload().put("eids", eids).put("success", success))
    }

    private fun upload(events: JSONArray): Boolean {
        val url = System.getProperty(AppLog.URL_PROPERTY, AppLog.DEFAULT_URL) + "?aid=$appId"
        val body = JSONObject().put("header", JSONObject(header.toString()).put("aid", appId)).put("event_v3", events)
        // When encryptAndCompress is on, this stub only adds a random "key" and "iv" to the body
        // and still posts it as plain, uncompressed JSON, unlike the real SDK, which compresses
        // and encrypts the request body when this setting is enabled.
        if (encryptAndCompress) {
            body.put("key", randomText()).put("iv", randomText())
        }
        val nid = UUID.randomUUID().toString()
        val begin = System.currentTimeMillis()
        val requestHeader = JSONObject().put("Content-Type", "application/json")
        emit("applog_do_request_begin", payload().put("nid", nid).put("url", url).put("header", requestHeader)
            .put("data", body).put("method", 1).put("time", begin))
        val end = payload().put("nid", nid)
        var code = -1
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val bytes = stream?.use { it.readBytes() } ?: ByteArray(0)
            val responseHeader = JSONObject()
            connection.headerFields.forEach { (k, v) -> if (k != null) responseHeader.put(k, v.joinToString()) }
            end.put("code", code).put("header", responseHeader)
            if (connection.contentType == "application/octet-stream") end.put("responseBytes", bytes)
            else end.put("response", String(bytes))
            if (connection.date > 0) {
                emit("applog_server_time_sync", payload().put("diff", connection.date - System.currentTimeMillis()))
            }
            log(LogInfo.MODULE_NETWORK, LogInfo.INFO, "POST $url -> $code")
        } catch (t: Throwable) {
            end.put("code", code).put("response", t.toString())
            log(LogInfo.MODULE_NETWORK, LogInfo.ERROR, "POST $url failed", t)
        }
        emit("applog_do_request_end", end.put("duration", System.currentTimeMillis() - begin))
        return code in 200..299
    }

    companion object {
        val SETTING_TOPICS = mapOf(
            "remote_settings" to "applog_remote_settings",
            "priority_config" to "applog_priority_config",
            "sampling_config" to "applog_sampling_config",
            "abconfig" to "applog_set_abconfig",
            "update_config" to "applog_update_config"
        )
    }

    private fun randomText() = UUID.randomUUID().toString().replace("-", "").substring(0, 16)

    override fun setHeaderInfo(key: String, value: Any?) {
        header.put(key, value)
        if (appId.isNotEmpty()) emit("applog_set_header", payload().put("key", key).put("value", value))
    }

    override fun setEncryptAndCompress(enable: Boolean) {
        encryptAndCompress = enable
    }
}
