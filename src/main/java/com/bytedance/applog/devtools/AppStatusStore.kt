/*
 * Keeps one AppStatus per app id. Subscribers on any thread look an app up with get and either
 * post into its LiveData fields or merge into its JSON ones; the screens observe those fields on
 * the main thread. register records the channel and, on the main thread, hooks the event metadata
 * observer and picks the current app.
 */
package com.bytedance.applog.devtools

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * What the SDK reported of one app; the subscribers post into it from any thread and the screens
 * observe it.
 */
class AppStatus(val appId: String) {
    val status: MutableLiveData<String> = MutableLiveData()
    var config: JSONObject = JSONObject()
    val configLiveData: MutableLiveData<JSONObject> = MutableLiveData()
    val domainConfigLiveData: MutableLiveData<JSONObject> = MutableLiveData()
    val channelLiveData: MutableLiveData<String> = MutableLiveData()
    val eventMetaLiveData: MutableLiveData<JSONArray> = MutableLiveData()
    val ssid: MutableLiveData<String> = MutableLiveData()
    val did: MutableLiveData<String> = MutableLiveData()
    val bdDid: MutableLiveData<String> = MutableLiveData()
    val installId: MutableLiveData<String> = MutableLiveData()
    val uuid: MutableLiveData<String> = MutableLiveData()
    val uuidType: MutableLiveData<String> = MutableLiveData()
    val serverTimeDiff: MutableLiveData<String> = MutableLiveData()
    val serviceConfig: MutableLiveData<JSONObject> = MutableLiveData()
    val commonParams: MutableLiveData<JSONObject> = MutableLiveData()
    val abConfig: MutableLiveData<JSONObject> = MutableLiveData()
    val header: MutableLiveData<JSONObject> = MutableLiveData()
    val meta: MutableLiveData<JSONObject> = MutableLiveData()
    val blocklistLiveData: MutableLiveData<JSONObject> = MutableLiveData()

    /**
     * The accumulated value for each target is kept here rather than read back from target.value,
     * which postValue updates only once the main thread runs.
     */
    private val merged = HashMap<MutableLiveData<JSONObject>, JSONObject>()

    /**
     * Merges the values into what was posted to target before, overwriting matching keys, and
     * posts a copy; posts from other threads that the main thread has not applied yet are kept.
     */
    @Synchronized
    fun merge(target: MutableLiveData<JSONObject>, values: JSONObject) {
        // Example: after {a:1} and then {b:2}, the target gets {a:1,b:2}; a later {a:3} gives
        // {a:3,b:2}.
        val json = merged.getOrPut(target) { JSONObject() }
        for (key in values.keys()) json.put(key, values.opt(key))
        // The copy made through toString keeps later merges from changing an object that was
        // already posted.
        target.postValue(JSONObject(json.toString()))
    }
}

object AppStatusStore {
    private val apps = ConcurrentHashMap<String, AppStatus>()

    /**
     * Concurrent first calls for one id all get the same AppStatus, since ConcurrentMap.getOrPut
     * returns the instance that was stored first.
     */
    fun get(appId: String): AppStatus = apps.getOrPut(appId) { AppStatus(appId) }

    /**
     * Observers are added on the main thread, where the first app to register becomes the current
     * one; its event metadata is validated against from then on.
     */
    fun register(appId: String, channel: String) {
        val app = get(appId)
        // postValue allows this call from any thread.
        app.channelLiveData.postValue(channel)
        AppContext.mainHandler.post {
            // observeForever must run on the main thread. The check keeps a second register of the
            // same app from adding a second observer.
            if (!app.eventMetaLiveData.hasObservers()) {
                app.eventMetaLiveData.observeForever(EventMetaObserver(appId))
            }
            if (AppContext.currentAppId.value == null) {
                // Setting value directly is allowed because the post runs on the main thread.
                // Later registers leave the current app unchanged.
                AppContext.currentAppId.value = appId
            }
        }
    }
}
