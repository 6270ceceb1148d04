package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus

/**
 * The ids loaded from the device's storage are forwarded as a registration's are.
 */
object ForwardingEventSubscriberAlt : EventBus.Subscription by ForwardingEventSubscriber
