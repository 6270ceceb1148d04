/*
 * Ordinals run from CREATED 0 to UPLOAD_FAILED 5; reordering the entries changes the filter codes.
 */
package com.bytedance.applog.devtools

/**
 * Where an event is on the device; the ordinals are the codes of the event screen's status filter.
 */
enum class EventLocalStatus {
    CREATED, COLLECTED, CACHED, PACKED, UPLOADED, UPLOAD_FAILED
}
