/*
 * Plain Int constants, stored in NetworkRequest.state and compared with !=.
 */
package com.bytedance.applog.devtools

/**
 * A request's state: begun and waiting for its answer, or completed.
 */
object RequestState {
    const val PENDING = 0
    const val COMPLETED = 1
}
