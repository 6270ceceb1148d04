/*
 * Tests the network screen and NetworkLogRepository. upload attaches a fresh NetworkFragment first
 * and then has each host track and flush, so the screen sees every request as it is made. shown
 * reduces each row to the text after aid= in its URL. Later tests cover filters, failed uploads,
 * an encrypted answer with a blocklist, and how completeRequest reads text, gzip-plus-AES bytes,
 * plain bytes or no body.
 */
package com.bytedance.applog.devtools

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.AppLog
import com.bytedance.applog.devtools.ui.NetworkFragment
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class NetworkScreenTest : DevtoolsTest() {
    private lateinit var fragment: NetworkFragment

    /** Each app tracks one event and uploads it, with the network screen open. */
    private fun upload(vararg appIds: String) {
        val activity = resumedActivity()
        fragment = attach(activity, NetworkFragment(activity))
        appIds.forEach { hostApp(it).apply { onEventV3("buy", null) }.flush() }
        idle()
    }

    private fun shown() = (fragment.findViewById<RecyclerView>(R.id.content).adapter as NetworkListAdapter)
        .items.map { it.url.substringAfter("aid=") }

    /**
     * Finds the one upload whose URL ends with that app id.
     */
    private fun request(appId: String) = NetworkLogRepository.getInstance().requests.single { it.url.endsWith("aid=$appId") }

    @Test
    fun uploadsShowWithMethodUrlStatusAndDuration() {
        upload("80001")
        val request = request("80001")
        val shown = texts(fragment)
        assertTrue(shown.containsAll(listOf("POST", request.url, "200", "${request.duration}ms")))
    }

    @Test
    fun searchAndMethodFilterNarrowTheList() {
        upload("80002", "80003")
        // An upper-case query still matches, so the search ignores case.
        fragment.findViewById<EditText>(R.id.keyword).setText("AID=80003")
        idle()
        assertEquals(listOf("80003"), shown())
        // Uploads are POSTs, so the GET filter empties the list.
        choose(fragment, R.id.method, "GET")
        assertEquals(listOf<String>(), shown())
        choose(fragment, R.id.method, "POST")
        assertEquals(listOf("80003"), shown())
    }

    @Test
    fun failedUploadShowsItsError() {
        System.setProperty(AppLog.URL_PROPERTY, "http://localhost:1/service/2/app_log/")
        upload("80004")
        // A refused connection is shown as status -1 followed by the exception text.
        assertTrue(texts(fragment).any { it.startsWith("失败 -1：java.net.ConnectException") })
    }

    @Test
    fun encryptedAnswerIsDecodedAndItsBlocklistPosted() {
        // The collector answers 80005 with a v3 list holding spam and an empty v1 list.
        collector.blocklists["80005"] = JSONObject().put("v3", JSONArray().put("spam")).put("v1", JSONArray())
        upload("80005")
        assertEquals(0, request("80005").responseBody!!.getInt("e"))
        // Only the non-empty list is posted, under its display label.
        assertEquals("{\"禁用V3事件\":[\"spam\"]}", AppStatusStore.get("80005").blocklistLiveData.value.toString())

        // Tapping a row's parent opens a dialog with the decoded body, and its close button
        // dismisses it.
        views(fragment).filterIsInstance<TextView>().single { it.id == R.id.url && it.text.endsWith("aid=80005") }
            .let { it.parent as View }.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).any { it.contains("\"blocklist\"") })
        views(dialog.window!!.decorView).filterIsInstance<TextView>().single { it.text == "关闭" }.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun completedAnswersAreReadByTheirKind() {
        val repository = NetworkLogRepository.getInstance()
        fun begin(nid: String, body: JSONObject?) =
            repository.addRequest(NetworkRequest("80006", nid, "http://localhost/service/2/app_log/", FilterType.POST, null, body, 1))
        // The request body carries a 16-byte key and IV as text; the answer is gzipped JSON
        // encrypted with AES/CBC/PKCS5Padding using them.
        val keyed = JSONObject().put("key", "0123456789abcdef").put("iv", "fedcba9876543210")
        val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write("{\"a\":1}".toByteArray()) } }.toByteArray()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec("0123456789abcdef".toByteArray(), "AES"), IvParameterSpec("fedcba9876543210".toByteArray()))

        begin("text", keyed)
        // When a text answer is given, it is parsed as is and the encrypted bytes are ignored.
        repository.completeRequest("80006", "text", 200, "{\"t\":1}", cipher.doFinal(zipped), null, 5)
        assertEquals(1, request("80006", "text").responseBody!!.getInt("t"))
        begin("bytes", keyed)
        // With bytes only, the key and IV from the request body decrypt them, and gunzipping the
        // result yields the JSON.
        repository.completeRequest("80006", "bytes", 200, null, cipher.doFinal(zipped), null, 5)
        assertEquals(1, request("80006", "bytes").responseBody!!.getInt("a"))
        begin("wrong key", JSONObject().put("key", "ffffffffffffffff").put("iv", "fedcba9876543210"))
        repository.completeRequest("80006", "wrong key", 200, null, cipher.doFinal(zipped), null, 5)
        // A key that fails to decrypt leaves the body null instead of failing the call.
        assertNull(request("80006", "wrong key").responseBody)
        begin("plain", null)
        repository.completeRequest("80006", "plain", 200, null, "{\"p\":1}".toByteArray(), null, 5)
        // With no key in the request body, the bytes are read as plain JSON.
        assertEquals(1, request("80006", "plain").responseBody!!.getInt("p"))
        begin("failed", null)
        repository.completeRequest("80006", "failed", 500, null, null, null, 5)
        // Status 500 with no text, no bytes and no error text gets the generic unknown-error
        // message.
        assertEquals("未知错误", request("80006", "failed").error)
    }

    private fun request(appId: String, nid: String) =
        NetworkLogRepository.getInstance().requests.single { it.appId == appId && it.requestId == nid }
}
