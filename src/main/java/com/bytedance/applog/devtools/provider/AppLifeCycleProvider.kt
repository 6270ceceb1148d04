/*
 * Hooks the developer tools into app startup. As a content provider it is created by the platform
 * when the app process starts, and its onCreate wires up the log processor, the event-bus
 * subscribers and the activity lifecycle callbacks. Every data method returns null or 0, so the
 * provider answers no queries. appContext is filled in during the same step and stays null until
 * then.
 */
package com.bytedance.applog.devtools.provider

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.bytedance.applog.devtools.AbConfigSubscriber
import com.bytedance.applog.devtools.CollectedEventSubscriber
import com.bytedance.applog.devtools.ConfigUpdateSubscriber
import com.bytedance.applog.devtools.DbSavedEventSubscriber
import com.bytedance.applog.devtools.DevToolsLifecycleCallbacks
import com.bytedance.applog.devtools.DevToolsLogProcessor
import com.bytedance.applog.devtools.DeviceRegisterSubscriber
import com.bytedance.applog.devtools.DevtoolsInitSubscriber
import com.bytedance.applog.devtools.EventUploadEidListener
import com.bytedance.applog.devtools.HeaderSubscriber
import com.bytedance.applog.devtools.InitializedSubscriber
import com.bytedance.applog.devtools.LocalDidLoadSubscriber
import com.bytedance.applog.devtools.NetworkRequestSubscriber
import com.bytedance.applog.devtools.PackedEventSubscriber
import com.bytedance.applog.devtools.PriorityConfigSubscriber
import com.bytedance.applog.devtools.RemoteSettingsSubscriber
import com.bytedance.applog.devtools.RequestEndListener
import com.bytedance.applog.devtools.SamplingConfigSubscriber
import com.bytedance.applog.devtools.ServerTimeSyncSubscriber
import com.bytedance.applog.devtools.StartedStatusSubscriber
import com.bytedance.applog.log.EventBus
import com.bytedance.applog.log.LogProcessorHolder

internal class AppLifeCycleProvider : ContentProvider() {
    companion object {
        /**
         * Null until onCreate runs with a context. It is a public var, so any code may read it or
         * replace it.
         */
        var appContext: Context? = null
    }

    override fun onCreate(): Boolean {
        Log.d("AppLogDevTools", "Provider created: " + (this.context != null))
        // With no context nothing is registered, yet onCreate still returns true, so the platform
        // treats the provider as loaded.
        if (this.context != null) {
            LogProcessorHolder.addProcessor(DevToolsLogProcessor())
            // Each call subscribes one handler object to one named event on the global bus,
            // eighteen in all. A name must match the string the event sender uses exactly, or that
            // handler never fires.
            EventBus.global.get().listen("applog_init_begin", DevtoolsInitSubscriber)
            EventBus.global.get().listen("applog_init_end", InitializedSubscriber)
            EventBus.global.get().listen("applog_start_end", StartedStatusSubscriber)
            EventBus.global.get().listen("applog_device_register_end", DeviceRegisterSubscriber)
            EventBus.global.get().listen("applog_local_did_load", LocalDidLoadSubscriber)
            EventBus.global.get().listen("applog_update_config", ConfigUpdateSubscriber)
            EventBus.global.get().listen("applog_server_time_sync", ServerTimeSyncSubscriber)
            EventBus.global.get().listen("applog_set_abconfig", AbConfigSubscriber)
            EventBus.global.get().listen("applog_remote_settings", RemoteSettingsSubscriber)
            EventBus.global.get().listen("applog_priority_config", PriorityConfigSubscriber)
            EventBus.global.get().listen("applog_sampling_config", SamplingConfigSubscriber)
            EventBus.global.get().listen("applog_set_header", HeaderSubscriber)
            EventBus.global.get().listen("applog_event_receive", CollectedEventSubscriber)
            EventBus.global.get().listen("applog_event_save_db", DbSavedEventSubscriber)
            EventBus.global.get().listen("applog_event_pack", PackedEventSubscriber)
            EventBus.global.get().listen("applog_event_upload_eid", EventUploadEidListener)
            EventBus.global.get().listen("applog_do_request_begin", NetworkRequestSubscriber)
            EventBus.global.get().listen("applog_do_request_end", RequestEndListener)
            (this.context as Application).registerActivityLifecycleCallbacks(DevToolsLifecycleCallbacks())
            appContext = this.context as Application
        }
        return true
    }

    /**
     * Queries, like the other data methods below, give no data: a null cursor, a null type, a null
     * uri, or zero rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
