/*
 * Stand-in for the analytics collector that the host SDK uploads to (a server that can't be had
 * here). It listens on this machine, serves the settings given to it per app, keeps the events it
 * receives per app, and answers each upload with the blocklist given to it for that app; when the upload carries a key and iv it answers
 * gzip-compressed and AES-encrypted, as the SDK expects.
 */
package com.bytedance.applog.server

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

class CollectorServer(port: Int = 0) {
    val received = ConcurrentHashMap<String, JSONArray>()
    val blocklists = ConcurrentHashMap<String, JSONObject>()
    val settings = ConcurrentHashMap<String, JSONObject>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    /** The upload URL for the SDK's "applog.upload.url" setting. */
    val url: String get() = "http://localhost:${server.address.port}/service/2/app_log/"

    init {
        server.createContext("/service/2/log_settings/") { exchange ->
            val appId = exchange.requestURI.query.orEmpty().substringAfter("aid=").substringBefore("&")
            val bytes = (settings[appId] ?: JSONObject()).toString().toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/service/2/app_log/") { exchange ->
            val body = JSONObject(String(exchange.requestBody.readBytes()))
            val appId = body.optJSONObject("header")?.optString("aid").orEmpty()
            val events = body.optJSONArray("event_v3") ?: JSONArray()
            val stored = received.getOrPut(appId) { JSONArray() }
            for (i in 0 until events.length()) stored.put(events.get(i))
            val answer = JSONObject().put("e", 0).put("message", "success")
            blocklists[appId]?.let { answer.put("blocklist", it) }
            var bytes = answer.toString().toByteArray()
            if (body.has("key") && body.has("iv")) {
                val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(body.getString("key").toByteArray(), "AES"),
                    IvParameterSpec(body.getString("iv").toByteArray()))
                bytes = cipher.doFinal(zipped.toByteArray())
                exchange.responseHeaders.add("Content-Type", "application/octet-stream")
            } else {
                exchange.responseHeaders.add("Content-Type", "application/json")
            }
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
