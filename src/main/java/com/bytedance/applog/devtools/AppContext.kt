/*
 * Shared main-thread state: the id of the app the screens show, null until the first register, and
 * a Handler that posts work onto the main looper.
 */
package com.bytedance.applog.devtools

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * The app whose info the screens show: the first app that registers, until another is chosen.
 */
object AppContext {
    val currentAppId: MutableLiveData<String> = MutableLiveData()

    val mainHandler = Handler(Looper.getMainLooper())
}
