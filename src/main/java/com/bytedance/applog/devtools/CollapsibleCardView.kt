/*
 * A collapsible card: tapping the title row shows or hides the divider and content area and turns
 * the arrow between 0 and 90 degrees. The content area starts out holding a PlaceholderView. The
 * expanded flag records whether real children have replaced it, so the first addView or addSection
 * clears the placeholder and clearContent puts it back. Observers passed to observe are kept in a
 * list, registered with observeForever while the view is attached and removed on detach. The copy
 * button appears once setListener supplies a CopyProvider.
 */
package com.bytedance.applog.devtools

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

internal class CollapsibleCardView(
    context: Context,
    title: String
) : FrameLayout(context) {

    private val titleLayout: LinearLayout
    private val arrowIcon: ImageView
    private val copyButton: ImageView
    private val divider: View
    private val contentLayout: LinearLayout

    /**
     * True once real content has replaced the placeholder. It does not track whether the card is
     * open; that state is read from contentLayout's visibility.
     */
    private var expanded = false
    /**
     * Types are erased so observers of different value types share one list. The whole list is
     * registered again on every attach.
     */
    private val observers = mutableListOf<Pair<LiveData<Any?>, Observer<Any?>>>()
    private var listener: CopyProvider? = null

    init {
        FrameLayout.inflate(context, R.layout.applog_devtools_config_card, this)
        val titleView = findViewById<TextView>(R.id.title)
        copyButton = findViewById(R.id.copy_btn)
        divider = findViewById(R.id.divider)
        titleLayout = findViewById(R.id.l_title)
        arrowIcon = findViewById(R.id.arrow)
        titleView.text = title
        contentLayout = findViewById(R.id.content)
        contentLayout.addView(PlaceholderView(context))

        titleLayout.setOnClickListener {
            // The content area's visibility is the open or closed state, so collapsing hides the
            // divider and the content and turns the arrow back to 0 degrees.
            if (contentLayout.visibility == View.VISIBLE) {
                divider.visibility = View.GONE
                contentLayout.visibility = View.GONE
                arrowIcon.animate().rotation(0f)
            } else {
                expand()
            }
        }

        copyButton.setOnClickListener {
            listener?.let {
                val text = it.copyText()
                // If the provider returns empty text, nothing is copied.
                if (text.isNotEmpty()) {
                    CryptoUtil.copyToClipboard(context, text, "内容已复制~")
                }
            }
        }
    }

    fun clearContent() {
        expanded = false
        contentLayout.removeAllViews()
        contentLayout.addView(PlaceholderView(context))
    }

    /**
     * Overrides FrameLayout.addView so that children go into contentLayout rather than the card
     * itself. The first call after construction or clearContent drops the placeholder.
     */
    override fun addView(child: View) {
        if (!expanded) {
            contentLayout.removeAllViews()
            expanded = true
        }
        contentLayout.addView(child)
    }

    fun addSection(label: String): ConfigItemView {
        val configItem = ConfigItemView(context, label)
        addView(configItem)
        return configItem
    }

    /**
     * This only stores the pair. Each observer is registered on attach and removed on detach, so
     * observeForever does not outlive the window attachment.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> observe(liveData: LiveData<T>?, observer: Observer<T>) {
        liveData?.let { observers.add(it as LiveData<Any?> to observer as Observer<Any?>) }
    }

    fun expand() {
        divider.visibility = View.VISIBLE
        contentLayout.visibility = View.VISIBLE
        arrowIcon.animate().rotation(90f)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        observers.forEach { (liveData, observer) ->
            liveData.observeForever(observer)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        observers.forEach { (liveData, observer) ->
            liveData.removeObserver(observer)
        }
    }

    /**
     * Clears only contentLayout and leaves the expanded flag as it is, so no placeholder is
     * restored and a later addView does not clear again. clearContent resets both.
     */
    override fun removeAllViews() {
        contentLayout.removeAllViews()
    }

    /**
     * Setting a provider is what makes the copy button visible.
     */
    fun setListener(listener: CopyProvider) {
        this.listener = listener
        copyButton.visibility = View.VISIBLE
    }
}
