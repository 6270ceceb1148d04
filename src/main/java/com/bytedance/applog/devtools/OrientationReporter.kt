/*
 * One shared reporter, reached through get(), that logs the orientation it is given.
 */
package com.bytedance.applog.devtools

import org.json.JSONObject

/**
 * Reports the screen's orientation through the panel's own analytics instance.
 */
class OrientationReporter {
    fun report(orientation: String) {
        // Each call logs a devtools_orientation event carrying the orientation string unchanged.
        DevtoolsAppLog.logEvent("devtools_orientation", JSONObject().put("orientation", orientation))
    }

    companion object {
        private val reporter = OrientationReporter()

        fun get(): OrientationReporter = reporter
    }
}
