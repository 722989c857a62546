/* Stand-in for Health Connect's request types (its client library is not served). */
package androidx.health.connect.client.request

import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Period
import kotlin.reflect.KClass

/**
 * Unlike the Health Connect class, this request takes no data-origin filter and no ascending-order
 * option.
 */
class ReadRecordsRequest<T : Record>(
    val recordType: KClass<T>,
    val timeRangeFilter: TimeRangeFilter,
    val pageSize: Int = 1000,
    val pageToken: String? = null,
)

class AggregateGroupByPeriodRequest(
    val metrics: Set<AggregateMetric<*>>,
    val timeRangeFilter: TimeRangeFilter,
    val timeRangeSlicer: Period,
)

class ChangesTokenRequest(
    val recordTypes: Set<KClass<out Record>>,
    val dataOriginFilters: Set<DataOrigin> = setOf(),
)
