/*
 * Kotlin's default lazy is synchronized, so create runs at most once across threads.
 */
package com.bytedance.applog.devtools

/**
 * Creates its value on the first get() and hands the same one out afterwards.
 */
class Holder<T>(create: () -> T) {
    private val value by lazy(create)

    fun get(): T = value
}
