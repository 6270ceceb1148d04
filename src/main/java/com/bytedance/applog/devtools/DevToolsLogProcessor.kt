/*
 * Log processor the SDK calls for each line; it passes every LogInfo unchanged to the shared log
 * repository.
 */
package com.bytedance.applog.devtools

import com.bytedance.applog.log.LogInfo
import com.bytedance.applog.log.LogProcessor

/**
 * Takes the SDK's log lines into the log store.
 */
class DevToolsLogProcessor : LogProcessor {
    override fun onLog(info: LogInfo) {
        LogRepository.holder.get().add(info)
    }
}
