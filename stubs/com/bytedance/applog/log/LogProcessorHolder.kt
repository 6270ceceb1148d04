/*
 * Stand-in for the host analytics SDK's log output (outside code that no registry serves): each
 * log line, with its app, module and level, goes to every registered processor.
 */
package com.bytedance.applog.log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

class LogInfo(
    val appId: String,
    val module: Int,
    val level: Int,
    val message: String,
    val throwable: Throwable? = null,
    val time: Long = System.currentTimeMillis()
) {
    override fun toString(): String {
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(time))
        return "$date ${LEVELS[level]} [$appId] $message"
    }

    companion object {
        val LEVELS = arrayOf("V", "D", "I", "W", "E", "A")
        const val MODULE_OTHER = 0
        const val MODULE_DEVICE_REGISTER = 1
        const val MODULE_AB = 2
        const val MODULE_EVENT = 4
        const val MODULE_DATABASE = 5
        const val MODULE_NETWORK = 11
        const val DEBUG = 1
        const val INFO = 2
        const val ERROR = 4
    }
}

interface LogProcessor {
    fun onLog(info: LogInfo)
}

object LogProcessorHolder {
    internal val processors = CopyOnWriteArrayList<LogProcessor>()

    @JvmStatic
    fun addProcessor(processor: LogProcessor) {
        processors.add(processor)
    }

    fun dispatch(info: LogInfo) {
        processors.forEach { it.onLog(info) }
    }
}
