/*
 * Checks the panel's own instance, read here as the store for app id 416477. It copies the current
 * host's id, channel and device id into its common params. It starts only after the URL property
 * is cleared and a host that has just inited is also current. It records usage events for search,
 * share and orientation changes.
 */
package com.bytedance.applog.devtools

import android.view.View
import android.widget.EditText
import com.bytedance.applog.AppLog
import com.bytedance.applog.devtools.ui.LogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DevtoolsAppLogTest : DevtoolsTest() {
    private val own get() = AppStatusStore.get("416477")

    @Test
    fun panelInstanceFollowsTheHostStartsOnlyForTheDefaultDomainAndReportsUsage() {
        val activity = resumedActivity()
        makeCurrent("90003")
        hostApp("90001")
        makeCurrent("90001")
        val headers = own.commonParams.value!!
        assertEquals("90001", headers.getString("from_app_id"))
        assertEquals("test", headers.getString("from_app_channel"))
        assertEquals(AppStatusStore.get("90001").did.value, headers.getString("from_app_did"))
        assertNull(own.header.value)

        // Up to here the header stays null; once the URL property is cleared, a host that inits
        // and then becomes current makes it non-null.
        System.clearProperty(AppLog.URL_PROPERTY)
        // An app that is no longer current doesn't start it.
        hostApp("90003")
        assertNull(own.header.value)
        hostApp("90002")
        makeCurrent("90002")
        assertNotNull(own.header.value)

        val fragment = attach(activity, LogFragment(activity, null))
        fragment.findViewById<EditText>(R.id.keyword).setText("init")
        fragment.findViewById<View>(R.id.share).performClick()
        OrientationTracker(activity).onOrientationChanged(0)
        idle()
        // The usage events are found among the view model's events under the panel's own app id.
        val sent = DevToolsViewModel.holder.get().allEvents.filter { it.appId() == "416477" }.map { it.name }
        assertTrue(sent.containsAll(listOf("devtools_search_log", "devtools_share_log", "devtools_orientation")))
    }
}
