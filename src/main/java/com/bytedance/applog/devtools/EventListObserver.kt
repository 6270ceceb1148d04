package com.bytedance.applog.devtools

import androidx.lifecycle.Observer
import com.bytedance.applog.devtools.ui.EventFragment

internal class EventListObserver(
    private val fragment: EventFragment,
    private val adapter: EventListAdapter
) : Observer<List<EventRow>> {
  override fun onChanged(events: List<EventRow>) {
    var success = 0
    var db = 0
    var warning = 0
    for (evt in events) {
      // Only UPLOADED counts as success. Other statuses ordered at or after CACHED count as
      // stored. Warnings are counted separately, so one event can add to two counters.
      if (evt.localStatus == EventLocalStatus.UPLOADED) {
        success++
      } else if (evt.localStatus.compareTo(EventLocalStatus.CACHED) >= 0) {
        db++
      }
      if (evt.warningCount > 0) {
        warning++
      }
    }
    adapter.events = events
    adapter.notifyDataSetChanged()
    fragment.totalNum.setNum(events.size)
    fragment.successNum.setNum(success)
    fragment.warningNum.setNum(warning)
    fragment.dbNum.setNum(db)
  }
}
