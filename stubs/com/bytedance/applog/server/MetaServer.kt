/*
 * Stand-in for the event metadata service that the devtools panel asks for an app's event
 * definitions (a server that can't be had here). It listens on this machine, serves the metadata
 * given to it for the app id asked, and refuses a request that carries no signature.
 */
package com.bytedance.applog.server

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class MetaServer(port: Int = 0) {
    val meta = ConcurrentHashMap<String, JSONArray>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    /** The domain for AppLogDevTools.setCustomDomain. */
    val domain: String get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/openapi/v1/event_meta") { exchange ->
            val appId = exchange.requestURI.query.orEmpty().split("&")
                .firstOrNull { it.startsWith("app_id=") }?.substringAfter("=").orEmpty()
            val signed = exchange.requestHeaders.getFirst("Authorization").orEmpty().contains("Signature=")
            val answer = if (signed) {
                JSONObject().put("code", 0).put("data", meta[appId] ?: JSONArray())
            } else {
                JSONObject().put("code", 401).put("message", "signature required")
            }
            val bytes = answer.toString().toByteArray()
            exchange.sendResponseHeaders(if (signed) 200 else 401, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
