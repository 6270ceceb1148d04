/*
 * Performs a blocking GET to the event meta path on domain and returns the data array of the JSON
 * answer. The request carries an HMAC-SHA256 authorization header built from the app's stored key
 * pair. Keys and domain are shared in the companion, so they must be set before a fetch.
 */
package com.bytedance.applog.devtools

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches an app's event metadata from the OpenAPI at domain, signed with the app's AK/SK.
 */
class EventMetaRepository {

    /**
     * An empty array when the app has no key pair or the fetch fails; manual tells a pull from the
     * automatic fetch at init in the log.
     */
    fun fetchEventMeta(appId: String, manual: Boolean): JSONArray {
        // Without a key pair, no request is made.
        val key = authKeys[appId] ?: return JSONArray()
        return try {
            // Timestamp in whole seconds; it is sent in the header and is part of the signed text.
            val time = System.currentTimeMillis() / 1000
            val connection = URL("$domain$PATH?app_id=$appId").openConnection() as HttpURLConnection
            connection.setRequestProperty(
                "Authorization",
                "HMAC-SHA256 Credential=${key.ak}, Timestamp=$time, Signature=${sign(key.sk, "GET\n$PATH\n$appId\n$time")}"
            )
            // A non-success answer makes inputStream throw, and the catch turns that into an empty
            // array.
            val body = connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
            // An answer without a data array gives an empty one. A body that is not JSON throws
            // and is caught.
            val meta = JSONObject(body).optJSONArray("data") ?: JSONArray()
            Log.i("AppLogDevTools", "event meta of $appId: ${meta.length()} (manual=$manual)")
            meta
        } catch (t: Throwable) {
            Log.e("AppLogDevTools", "fetch event meta of $appId failed", t)
            JSONArray()
        }
    }

    private fun sign(sk: String, text: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(sk.toByteArray(), "HmacSHA256"))
        // Each byte becomes two lowercase hex digits, giving 64 characters.
        return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val PATH = "/openapi/v1/event_meta"

        val authKeys: MutableMap<String, AuthKey> = ConcurrentHashMap()

        /** The OpenAPI's address; setCustomDomain points it elsewhere. */
        @Volatile
        var domain: String = "http://localhost:8080"

        val instance = EventMetaRepository()
    }
}
