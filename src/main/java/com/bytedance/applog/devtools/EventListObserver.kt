package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.EventFragment

internal class EventListObserver<T>(
    private val fragment: EventFragment,
    private val adapter: EventListAdapter
) : Observer<Any> {
  override fun onChanged(t: Any) {
    val events = t as List<ConfigChangeListener>
    var success = 0
    var db = 0
    var warning = 0
    for (evt in events) {
      // Only UPLOADED counts as success. Other statuses ordered at or after DB_SAVED count as
      // stored. Warnings are counted separately, so one event can add to two counters.
      if (evt.status == EventLocalStatus.UPLOADED) {
        success++
      } else if (evt.status.compareTo(EventLocalStatus.DB_SAVED) >= 0) {
        db++
      }
      if (evt.warningCount > 0) {
        warning++
      }
    }
    adapter.events = events
    adapter.notifyDataSetChanged()
    fragment.eventTotalNum.setNum(events.size)
    fragment.eventSuccessNum.setNum(success)
    fragment.eventWarningNum.setNum(warning)
    fragment.eventInDbNum.setNum(db)
  }
}
