/* Stand-in for Health Connect's StepsRecord (its client library is not served). */
package androidx.health.connect.client.records

import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.metadata.Metadata
import java.time.Instant

class StepsRecord(
    override val startTime: Instant,
    val endTime: Instant,
    val count: Long,
    override val metadata: Metadata = Metadata(),
) : IntervalRecord {
    companion object {
        /** The sum of the counts; absent where there is no steps record. */
        val COUNT_TOTAL = AggregateMetric { records ->
            records.filterIsInstance<StepsRecord>().takeIf { it.isNotEmpty() }?.sumOf { it.count }
        }
    }
}
