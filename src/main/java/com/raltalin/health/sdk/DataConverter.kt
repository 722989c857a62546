package com.raltalin.health.sdk

import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.records.Record
import java.time.ZonedDateTime

/**
 * Turns the plain maps that cross the channel into records of one type and back. fromMap throws
 * on a missing or wrongly typed field.
 */
interface DataConverter<T : Record> {
    fun fromMap(map: Map<*, *>): T

    fun recordsToMap(records: List<T>): List<Map<*, *>>

    fun aggregatesToMap(
        aggregates: List<AggregationResultGroupedByPeriod>,
        startDate: ZonedDateTime,
        endDate: ZonedDateTime
    ): List<Map<*, *>>
}
