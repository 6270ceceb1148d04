package com.bytedance.applog.devtools

import com.bytedance.applog.log.EventBus

/**
 * The ids loaded from the device's storage are forwarded as a registration's are.
 */
object LocalDidLoadSubscriber : EventBus.Subscription by DeviceRegisterSubscriber
