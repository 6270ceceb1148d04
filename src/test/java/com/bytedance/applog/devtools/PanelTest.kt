/*
 * Tests the floating entry button and the panel it opens. The button is a DraggableEntryView added
 * to each resumed activity's decor view and removed on pause, unless floatingButtonVisible is off.
 * The panel adds a screen frame with one child per tab, shows only the selected one, and close
 * removes it. tearDown closes the panel and restores the button flag, since both are shared across
 * tests.
 */
package com.bytedance.applog.devtools

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.devtools.ui.AppInfoFragment
import com.bytedance.applog.devtools.ui.EventFragment
import com.bytedance.applog.devtools.ui.LogFragment
import com.bytedance.applog.devtools.ui.NetworkFragment
import com.bytedance.applog.devtools.ui.StatusFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PanelTest : DevtoolsTest() {
    @After
    fun tearDown() {
        DevToolsPanel.instance.close()
        AppLogDevTools.floatingButtonVisible = true
    }

    private fun buttons(activity: Activity) = views(activity.window.decorView).filterIsInstance<DraggableEntryView>()

    private fun screen(activity: Activity): FrameLayout? = activity.window.decorView.findViewById(R.id.screen)

    /** What a screen shows: each text with its hint, and the size of each list. */
    private fun state(view: View) = views(view).map { if (it is TextView) "${it.text}|${it.hint}" else "${(it as? RecyclerView)?.adapter?.itemCount}" }

    @Test
    fun resumeAddsTheButtonAndPauseRemovesIt() {
        // setup runs the activity through create, start and resume, and resuming adds the button.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(1, buttons(controller.get()).size)
        controller.pause()
        assertEquals(0, buttons(controller.get()).size)
    }

    @Test
    fun noButtonWhenHidden() {
        AppLogDevTools.floatingButtonVisible = false
        assertEquals(0, buttons(resumedActivity()).size)
    }

    @Test
    fun shortPressOpensThePanelWhereEachScreenCanBeChosen() {
        hostApp("40001")
        makeCurrent("40001")
        val activity = resumedActivity()
        val button = buttons(activity).single()
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point and time count as a short press, which opens the
        // panel.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
        val screen = screen(activity)!!
        val tabs = activity.window.decorView.findViewById<ViewGroup>(R.id.tabs)
        // Tab order is app info, status, events, logs, network; each tap leaves only its own
        // screen visible.
        val expected = listOf(AppInfoFragment::class, StatusFragment::class, EventFragment::class, LogFragment::class, NetworkFragment::class)
        expected.forEachIndexed { index, kind ->
            tabs.getChildAt(index).performClick()
            idle()
            val shown = (0 until screen.childCount).map { screen.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            assertEquals(listOf(kind), shown.map { it::class })
        }
        assertTrue(texts(screen).any { it.startsWith("40001") })
        activity.window.decorView.findViewById<View>(R.id.close).performClick()
        // Close removes the screen frame from the decor view.
        assertNull(screen(activity))
        // The closed screens follow no store any more.
        val closed = (0 until screen.childCount).map { screen.getChildAt(it) }
        // Snapshots each detached screen's texts with hints and its list sizes, to compare after
        // more activity.
        val before = closed.map(::state)
        // A new host's event, a flush and a change of current app after the close must leave every
        // detached screen as it was.
        hostApp("40003").apply { onEventV3("after_close", null) }.flush()
        makeCurrent("40003")
        assertEquals(before, closed.map(::state))
    }

    @Test
    fun showOpensThePanelOverTheCurrentActivity() {
        val activity = resumedActivity()
        AppLogDevTools.show()
        assertNotNull(screen(activity))
    }

    @Test
    fun badgeFollowsTheCountOfEventsWithWarnings() {
        val host = hostApp("40002")
        makeCurrent("40002")
        // The badge sits inside the entry button.
        val badge = buttons(resumedActivity()).single().findViewById<TextView>(R.id.badge)
        host.onEventV3("Bad Name!", null)
        host.onEventV3("good_name", null)
        idle()
        assertEquals(View.VISIBLE, badge.visibility)
        // Only "Bad Name!" fails validation, so the badge counts one.
        assertEquals("1", badge.text.toString())
        // Invokes the clear action directly, skipping the confirm dialog, after which the badge
        // hides.
        ClearConfirmListener.ClearActionListener.instance.onClick(null)
        idle()
        assertEquals(View.GONE, badge.visibility)
    }
}
