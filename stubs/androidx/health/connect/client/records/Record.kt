/* Stand-in for Health Connect's record types (its client library is not served). */
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata
import java.time.Instant

interface Record {
    val metadata: Metadata
}

interface IntervalRecord : Record {
    val startTime: Instant
}
