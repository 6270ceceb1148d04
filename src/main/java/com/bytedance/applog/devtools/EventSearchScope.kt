/*
 * Scopes of the event screen's keyword filter, as compared in DevToolsViewModel.matches.
 */
package com.bytedance.applog.devtools

/**
 * ALL matches the keyword anywhere in the event's JSON, NAME only in its name.
 */
enum class EventSearchScope {
    ALL, NAME
}
