/*
 * Renders an info page for the currently selected app id. Each id emitted by
 * AppContext.currentAppId rebuilds the body with one card of identity labels and four collapsible
 * config cards, each fed by a LiveData from AppStatusStore for that id. Each config card's
 * observer calls one of the companion populate functions, which clear the card and refill it from
 * the latest JSON. When there is nothing to show, they fall back to a placeholder. Registration of
 * the id observer follows the attach and detach of the view.
 */
package com.bytedance.applog.devtools.ui

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.AppContext
import com.bytedance.applog.devtools.CollapsibleCardView
import com.bytedance.applog.devtools.ConfigItemView
import com.bytedance.applog.devtools.CryptoUtil
import com.bytedance.applog.devtools.AppStatusStore
import com.bytedance.applog.devtools.DividerView
import com.bytedance.applog.devtools.LabelTextObserver
import com.bytedance.applog.devtools.JsonClickListener
import com.bytedance.applog.devtools.LabelView
import com.bytedance.applog.devtools.PlaceholderView
import com.bytedance.applog.devtools.R
import com.bytedance.applog.devtools.ui.component.JsonView
import org.json.JSONArray
import org.json.JSONObject

class AppInfoFragment : FrameLayout {
    /**
     * Twelve dp converted to pixels for this screen, used as the vertical padding of the JSON
     * view. For example, a density of 2.0 gives 24 px.
     */
    private val padding: Float
    lateinit var bodyLayout: LinearLayout
        private set
    /**
     * Created in setupViews, which the constructor calls, so it exists before onAttachedToWindow
     * registers it.
     */
    private lateinit var appIdObserver: Observer<String>

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
        setupViews()
    }

    fun setupViews() {
        inflate(context, R.layout.applog_devtools_fragment_base_info, this)
        bodyLayout = findViewById(R.id.body)
        val layoutTransition = bodyLayout.layoutTransition
        // Animates child size changes, so cards opening or closing resize the body smoothly.
        // bodyLayout must get a LayoutTransition from the inflated layout, or this call throws.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        // Observed while this view is attached to a window. Every emitted app id clears the body
        // and rebuilds all cards and their observers for that id.
        appIdObserver = Observer { appId: String ->
            bodyLayout.removeAllViews()
            // Each label observes one field of the store entry for appId through its own
            // LabelTextObserver. expand is called only on this first card.
            bodyLayout.addView(CollapsibleCardView(getContext(), "基本信息").apply {
                LabelView(context, "IID").also { addView(it) }
                    .apply {
                        observe(AppStatusStore.get(appId).installId, LabelTextObserver(this))
                    }
                LabelView(context, "UUID").also { addView(it) }
                    .apply {
                        observe(AppStatusStore.get(appId).uuid, LabelTextObserver(this))
                    }
                LabelView(context, "DID").also { addView(it) }
                    .apply {
                        observe(AppStatusStore.get(appId).did, LabelTextObserver(this))
                    }
                LabelView(context, "SSID").also { addView(it) }
                    .apply {
                        observe(AppStatusStore.get(appId).ssid, LabelTextObserver(this))
                    }
                LabelView(context, "BD_DID").also { addView(it) }
                    .apply {
                        observe(AppStatusStore.get(appId).bdDid, LabelTextObserver(this))
                    }
                LabelView(context, "与服务端时间差").also { addView(it) }
                    .apply {
                        observe(AppStatusStore.get(appId).serverTimeDiff, LabelTextObserver(this))
                    }
                expand()
            })
            bodyLayout.addView(DividerView(bodyLayout.context, lineWidth = 1, horizontalMargin = 24))
            // The config card is cleared and refilled on every configLiveData emission. The next
            // three cards follow the same pattern, each with its own populate function.
            CollapsibleCardView(getContext(), "初始化配置").also { bodyLayout.addView(it) }.apply {
                observe(AppStatusStore.get(appId).configLiveData) { config ->
                    populateConfigSection(this@AppInfoFragment, this, config)
                }
            }
            bodyLayout.addView(DividerView(bodyLayout.context, lineWidth = 1, horizontalMargin = 24))
            CollapsibleCardView(getContext(), "服务端配置").also { bodyLayout.addView(it) }.apply {
                observe(AppStatusStore.get(appId).serviceConfig) { config ->
                    populateSimpleConfig(this@AppInfoFragment, this, config)
                }
            }
            bodyLayout.addView(DividerView(bodyLayout.context, lineWidth = 1, horizontalMargin = 24))
            CollapsibleCardView(getContext(), "公共参数配置").also { bodyLayout.addView(it) }.apply {
                observe(AppStatusStore.get(appId).commonParams) { params ->
                    populateFlatConfig(this@AppInfoFragment, this, params)
                }
            }
            bodyLayout.addView(DividerView(bodyLayout.context, lineWidth = 1, horizontalMargin = 24))
            CollapsibleCardView(getContext(), "AB实验配置").also { bodyLayout.addView(it) }.apply {
                observe(AppStatusStore.get(appId).abConfig) { config ->
                    populateJsonSection(this@AppInfoFragment, this, config)
                }
            }
            bodyLayout.addView(DividerView(bodyLayout.context, lineWidth = 1, horizontalMargin = 24))
        }
        // Registering here as well as on attach does not add a second subscription, because
        // LiveData.observeForever ignores an observer that is already registered the same way.
        AppContext.currentAppId.observeForever(appIdObserver)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AppContext.currentAppId.observeForever(appIdObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing on detach stops the page from being rebuilt while off screen.
        // onAttachedToWindow adds the observer back, and if an id is set, LiveData delivers it
        // again, which triggers a rebuild.
        AppContext.currentAppId.removeObserver(appIdObserver)
    }

    private fun bindTextItem(config: JSONObject?, key: String, item: ConfigItemView) {
        // A missing key or a null config shows an empty string, while JSONObject.NULL shows its
        // string form.
        val value = config?.opt(key) ?: ""
        item.setText(value.toString())
    }

    companion object {
        private fun populateConfigSection(fragment: AppInfoFragment, section: CollapsibleCardView, config: JSONObject?) {
            section.clearContent()
            // An absent or empty config gets a single placeholder instead of rows.
            if (config == null || config.length() == 0) {
                section.addView(PlaceholderView(fragment.context))
            } else {
                val keys = config.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = config.opt(key)
                    val item = section.addSection(key).apply {
                        // Keys listed in CryptoUtil.sensitiveKeys get an extra tip on their row.
                        if (CryptoUtil.sensitiveKeys.contains(key)) setTip("敏感参数")
                    }
                    when {
                        value is Boolean -> {
                            bindSwitchItem(fragment, config, key, item)
                        }

                        value is JSONObject -> {
                            item.setJson(value)
                        }

                        value is JSONArray && value.length() > 0 -> {
                            item.setJson(value)
                        }

                        else -> {
                            fragment.bindTextItem(config, key, item)
                        }
                    }
                }
            }
        }

        /**
         * Unlike populateConfigSection, nested objects and arrays get no JSON view here. They
         * reach bindTextItem and appear as their JSON text.
         */
        private fun populateSimpleConfig(fragment: AppInfoFragment, section: CollapsibleCardView, config: JSONObject?) {
            section.clearContent()
            if (config == null || config.length() == 0) {
                section.addView(PlaceholderView(fragment.context))
            } else {
                val keys = config.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = config.opt(key)
                    val item = section.addSection(key)
                    when {
                        value is Boolean -> {
                            bindSwitchItem(fragment, config, key, item)
                        }

                        else -> {
                            fragment.bindTextItem(config, key, item)
                        }
                    }
                }
            }
        }

        /**
         * Same steps as populateSimpleConfig, applied to the common parameters.
         */
        private fun populateFlatConfig(fragment: AppInfoFragment, section: CollapsibleCardView, config: JSONObject?) {
            section.clearContent()
            if (config == null || config.length() == 0) {
                section.addView(PlaceholderView(fragment.context))
            } else {
                val keys = config.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = config.opt(key)
                    val item = section.addSection(key)
                    when {
                        value is Boolean -> {
                            bindSwitchItem(fragment, config, key, item)
                        }

                        else -> {
                            fragment.bindTextItem(config, key, item)
                        }
                    }
                }
            }
        }

        private fun populateJsonSection(fragment: AppInfoFragment, section: CollapsibleCardView, value: Any?) {
            section.clearContent()
            // Only a non-empty JSONObject or JSONArray gets the JSON view and a click listener on
            // the card. Null, empty containers and any other value type show the placeholder.
            if (value != null && (value is JSONObject && value.length() > 0 || value is JSONArray && value.length() > 0)) {
                section.addView(JsonView(fragment.context, null).apply {
                    bind(value, false, true)
                    setPaddingVertical(fragment.padding.toInt())
                    setJsonBackground(R.drawable.applog_devtools_info_item_bg)
                })
                section.setListener(JsonClickListener(value))
            } else {
                section.addView(PlaceholderView(fragment.context))
            }
        }

        private fun bindSwitchItem(fragment: AppInfoFragment, config: JSONObject?, key: String, item: ConfigItemView, onLabel: String = "已开启", offLabel: String = "已关闭") {
            // Reads the flag again from config rather than using the value the caller already
            // checked. A missing key or a null config counts as off.
            val boolean = config?.optBoolean(key, false) ?: false
            val label = if (boolean) onLabel else offLabel
            // Shows the switch layout and hides the text layout, then sets the label, text color
            // and icon so that all three agree with one boolean.
            item.switchLayout.visibility = View.VISIBLE
            item.textLayout.visibility = View.GONE
            item.valueText.setTextColor(Color.parseColor(if (boolean) "#00B42A" else "#F53F3F"))
            item.valueText.text = label
            item.iconView.setImageResource(if (boolean) R.drawable.applog_devtools_checked_icon else R.drawable.applog_devtools_unchecked_icon)
            item.isChecked = boolean
        }
    }
}
