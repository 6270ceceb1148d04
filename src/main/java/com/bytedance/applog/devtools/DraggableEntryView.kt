/*
 * Shows a floating entry button that follows the finger while dragged and slides to the nearest
 * side edge when released. Touch events update the view's x and y directly, and SnapAnimator then
 * eases it toward the edge on the main looper. Bounds are cached from the parent's size on each
 * touch-down and after each configuration change. The last chosen side is kept so that a rotation
 * re-snaps to that same side.
 */
package com.bytedance.applog.devtools

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.math.max
import kotlin.math.min

class DraggableEntryView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var viewListener: EntryViewListener? = null

    /**
     * Largest x that still keeps the whole view inside the parent: parent width minus view width.
     */
    private var maxX = 0
    private var maxY = 0
    /**
     * Status-bar height; a drag cannot move the top above it, though a snap clamps only at 0.
     */
    private var minY = 0
    private var isLeftSide = true

    private var touchStartRawX = 0f
    private var touchStartRawY = 0f
    private var viewStartX = 0f
    private var viewStartY = 0f
    private var touchDownTime = 0L
    /**
     * The y saved when rotating to landscape, brought back on the next portrait snap; 0 means
     * nothing is saved.
     */
    private var restoreY = 0f

    private var badgeView: TextView?

    init {
        minY = CryptoUtil.getStatusBarHeight(context)

        inflate(context, R.layout.applog_devtools_entry, this)
        badgeView = findViewById(R.id.badge)
        setBadge(0)

        isClickable = true
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (parent != null) {
            val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
            // Landscape keeps its y, so returning to portrait can restore where the button sat.
            if (isLandscape) {
                restoreY = y
            }
            (parent as ViewGroup).post {
                updateBounds(this)
                snapToEdge(isLeftSide, isLandscape)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                viewStartX = x
                viewStartY = y
                touchStartRawX = event.rawX
                touchStartRawY = event.rawY
                touchDownTime = System.currentTimeMillis()

                if (parent != null) {
                    updateBounds(this)
                }
                // Cancels any snap in progress so it does not pull against the drag.
                snapAnimator.handler.removeCallbacks(snapAnimator)
            }
            MotionEvent.ACTION_MOVE -> {
                // Offset is taken from raw screen coordinates against the start positions, so the
                // finger keeps the same grip point on the view.
                var newX = viewStartX + event.rawX - touchStartRawX
                var newY = viewStartY + event.rawY - touchStartRawY
                if (newY < minY) newY = minY.toFloat()
                if (newY > maxY - height) newY = (maxY - height).toFloat()
                x = newX
                y = newY
            }
            MotionEvent.ACTION_UP -> {
                // A drag ends any saved landscape position, so the user's own placement wins.
                restoreY = 0f
                snapToEdge(isOnLeftHalf(), false)
                // A short press counts as a click
                if (System.currentTimeMillis() - touchDownTime < 150) {
                    viewListener?.onButtonClick(this)
                }
            }
        }
        // Consuming every event keeps MOVE and UP coming to this view.
        return true
    }

    fun snapToEdge(atLeft: Boolean, isLandscape: Boolean) {
        // Left edge sits 20px in; right edge sits 20px short of maxX.
        val destX = if (atLeft) 20f else (maxX - 20f)
        var destY = y
        if (!isLandscape && restoreY != 0f) {
            destY = restoreY
            restoreY = 0f
        }
        // Keeps the target between 0 and the bottom row where the view still fits.
        val boundedY = min(max(0.0f, destY), (maxY - height).toFloat())
        snapAnimator.targetX = destX
        snapAnimator.targetY = boundedY
        snapAnimator.startTime = System.currentTimeMillis()
        snapAnimator.handler.post(snapAnimator)
    }

    fun isOnLeftHalf(): Boolean {
        val h = maxX / 2
        // Integer half of maxX, e.g. maxX 1000 gives 500; the result is also cached as the side to
        // reuse after rotation.
        return (x < h).also { isLeftSide = it }
    }

    fun setBadge(num: Int) {
        // Counts of 0 or below hide the badge, but its text is still set.
        val badge = badgeView ?: return
        badge.visibility = if (num > 0) View.VISIBLE else View.GONE
        badge.text = "$num"
    }

    fun setViewListener(listener: EntryViewListener) {
        viewListener = listener
    }

    private val snapAnimator: SnapAnimator = SnapAnimator()

    inner class SnapAnimator : Runnable {
        val handler = Handler(Looper.getMainLooper())
        var targetX = 0f
        var targetY = 0f
        var startTime = 0L

        override fun run() {
            val root = rootView ?: return
            if (root.parent == null) return
            // Each frame moves a fraction of the remaining gap equal to elapsed/400ms. From x 100
            // toward 20, a frame at 100ms moves 0.25×(−80) = −20. Once 400ms have passed the
            // fraction is 1, which lands exactly on target and stops re-posting.
            val dt = min(1.0f, (System.currentTimeMillis() - startTime) / 400f)
            val dx = (targetX - x) * dt
            val dy = (targetY - y) * dt
            translate(this@DraggableEntryView, dx, dy)
            if (dt < 1) {
                handler.post(this)
            }
        }
    }

    companion object {
        fun translate(v: DraggableEntryView, dx: Float, dy: Float) {
            v.x += dx
            v.y += dy
        }

        fun updateBounds(v: DraggableEntryView) {
            v.parent?.let {
                val group = it as ViewGroup
                // maxY is the full parent height, so the bottom limit is worked out later as maxY
                // minus the view's height.
                v.maxX = group.width - v.width
                v.maxY = group.height
            }
        }
    }
}
