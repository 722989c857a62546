/*
 * Converts steps between Health Connect records and the channel's plain maps. Written maps become
 * records, read records become maps that add the store's id, and per-period aggregates become date
 * and count entries. Times travel as epoch milliseconds, so anything finer than a millisecond is
 * dropped.
 */
package com.raltalin.health.sdk

import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import java.time.Instant
import java.time.ZonedDateTime

/**
 * Steps as maps: startTime and endTime in epoch milliseconds, count, and an optional
 * clientRecordId; read records also carry their id. A daily aggregate is its date and count.
 */
class StepsConverter : DataConverter<StepsRecord> {
    /**
     * Any Number is accepted for the times and count, so an Int from the channel is widened to
     * Long. A missing time or count makes the cast throw, while a missing clientRecordId becomes
     * null.
     */
    override fun fromMap(map: Map<*, *>) = StepsRecord(
        startTime = Instant.ofEpochMilli((map["startTime"] as Number).toLong()),
        endTime = Instant.ofEpochMilli((map["endTime"] as Number).toLong()),
        count = (map["count"] as Number).toLong(),
        metadata = Metadata(clientRecordId = map["clientRecordId"] as String?)
    )

    override fun recordsToMap(records: List<StepsRecord>) = records.map {
        mapOf(
            "id" to it.metadata.id,
            "clientRecordId" to it.metadata.clientRecordId,
            "startTime" to it.startTime.toEpochMilli(),
            "endTime" to it.endTime.toEpochMilli(),
            "count" to it.count
        )
    }

    override fun aggregatesToMap(
        aggregates: List<AggregationResultGroupedByPeriod>,
        startDate: ZonedDateTime,
        endDate: ZonedDateTime
    ) = aggregates.map {
        // The date is the ISO form of the slice's local start date. A slice holding no steps
        // records has no COUNT_TOTAL value, so it reports 0 rather than being left out.
        mapOf(
            "date" to it.startTime.toLocalDate().toString(),
            "count" to (it.result[StepsRecord.COUNT_TOTAL] ?: 0L)
        )
    }
}
