/*
 * Stand-in for Health Connect's TimeRangeFilter (its client library is not served). A local-time
 * range is placed on the time line in the device's time zone.
 */
package androidx.health.connect.client.time

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

class TimeRangeFilter private constructor(
    private val start: Instant,
    private val end: Instant,
    internal val localStartTime: LocalDateTime? = null,
    internal val localEndTime: LocalDateTime? = null,
) {
    /** True when [time] lies in the range, its start included and its end left out. */
    internal fun contains(time: Instant) = time >= start && time < end

    companion object {
        fun between(startTime: Instant, endTime: Instant) = TimeRangeFilter(startTime, endTime)

        fun between(startTime: LocalDateTime, endTime: LocalDateTime): TimeRangeFilter {
            val zone = ZoneId.systemDefault()
            return TimeRangeFilter(startTime.atZone(zone).toInstant(), endTime.atZone(zone).toInstant(), startTime, endTime)
        }
    }
}
