/* Stand-in for Health Connect's aggregation types (its client library is not served). */
package androidx.health.connect.client.aggregate

import androidx.health.connect.client.records.Record
import java.time.LocalDateTime

/** Computes its value over the records of one slice, or null when none counts. */
class AggregateMetric<T : Any> internal constructor(internal val compute: (List<Record>) -> T?)

class AggregationResult internal constructor(private val values: Map<AggregateMetric<*>, Any>) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T : Any> get(metric: AggregateMetric<T>): T? = values[metric] as T?
}

class AggregationResultGroupedByPeriod(val result: AggregationResult, val startTime: LocalDateTime)
