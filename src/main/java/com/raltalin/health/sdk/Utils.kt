/*
 * Reads a whole time range of one record type by following Health Connect's page tokens.
 */
package com.raltalin.health.sdk

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import kotlin.reflect.KClass

object Utils {
    /** Reads page after page, each asked for with the previous page's token, until none is left. */
    suspend fun <T : Record> pagedRecordRead(
        client: HealthConnectClient,
        range: TimeRangeFilter,
        recordClass: KClass<T>,
        pageSize: Int
    ): List<T> {
        val records = mutableListOf<T>()
        var pageToken: String? = null
        // The first request sends a null token, which starts at the first page; a null token in a
        // response ends the loop.
        do {
            val response = client.readRecords(
                ReadRecordsRequest(recordClass, range, pageSize = pageSize, pageToken = pageToken)
            )
            records += response.records
            pageToken = response.pageToken
        } while (pageToken != null)
        return records
    }
}
