/*
 * Stand-in for the host analytics SDK's event bus (outside code that no registry serves): a topic
 * name maps to its subscriptions, and emit hands the payload to each of them on the caller's thread.
 */
package com.bytedance.applog.log

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicReference

class EventBus {
    interface Subscription {
        fun sub(data: Any?)
    }

    private val topics = ConcurrentHashMap<String, MutableSet<Subscription>>()

    fun listen(name: String, subscription: Subscription) {
        topics.getOrPut(name) { CopyOnWriteArraySet() }.add(subscription)
    }

    fun emit(name: String, data: Any?) {
        topics[name]?.forEach { it.sub(data) }
    }

    companion object {
        val global = AtomicReference(EventBus())
    }
}
