/*
 * Stateless helpers, apart from one lazily created AES cipher. Bus subscribers call isEncrypted
 * and extractAppId on every payload first. decrypt and decompress turn request bodies into text,
 * and the remaining helpers serve the views.
 */
package com.bytedance.applog.devtools

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.widget.Toast
import java.io.ByteArrayInputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * Helpers for the SDK's payloads (app id, encryption, sensitive keys, compressed answers) and a few
 * for the views.
 */
object CryptoUtil {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    /**
     * Created on first use and shared. decrypt holds the object's lock while using it, since a
     * Cipher keeps state between init and doFinal.
     */
    private var cipher: Cipher? = null

    /** Keys of device identifiers; config rows with them are marked and payloads with them dropped. */
    val sensitiveKeys: Set<String> = setOf("imei", "mac", "android_id", "oaid", "serial_number")

    @Synchronized
    fun init() {
        // The check is repeated under the lock, so two threads calling at once create only one
        // cipher.
        if (cipher == null) cipher = Cipher.getInstance(TRANSFORMATION)
    }

    /**
     * Unlocked fast path; init repeats the check under the lock.
     */
    fun ensureLoaded() {
        if (cipher == null) init()
    }

    /** The SDK marks a payload that it encrypted for itself; such a payload is not for the panel. */
    fun isEncrypted(data: JSONObject): Boolean = data.optBoolean("encrypted", false)

    fun extractAppId(data: JSONObject): String = data.optString("appId")

    /** True when the object, or an object nested in it, has a sensitive key. */
    fun containsSensitiveKey(data: JSONObject): Boolean = data.keys().asSequence().any { key ->
        key in sensitiveKeys || (data.opt(key) as? JSONObject)?.let { containsSensitiveKey(it) } == true
    }

    /** AES-CBC with the request's key and iv as UTF-8 bytes; null when they don't fit the data. */
    @Synchronized
    fun decrypt(data: ByteArray, key: String, iv: String): ByteArray? {
        ensureLoaded()
        return try {
            val c = cipher!!
            // Key and iv are the strings' UTF-8 bytes, so AES needs a key of 16, 24 or 32 bytes
            // and an iv of 16 bytes.
            c.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
            c.doFinal(data)
        } catch (t: Throwable) {
            Log.e("AppLogDevTools", "decrypt failed", t)
            null
        }
    }

    /**
     * Reads the whole gzip stream as UTF-8. Input that is not gzip throws, and the exception
     * reaches the caller.
     */
    fun decompress(data: ByteArray): String =
        GZIPInputStream(ByteArrayInputStream(data)).use { String(it.readBytes(), Charsets.UTF_8) }

    fun stackTraceToString(t: Throwable): String = StringWriter().also { t.printStackTrace(PrintWriter(it)) }.toString()

    fun copyToClipboard(context: Context, text: String, toast: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("applog_devtools", text))
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier gives 0 when the platform has no such dimension, and the height is then 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
