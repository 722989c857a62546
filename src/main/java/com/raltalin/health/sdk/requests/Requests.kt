/*
 * Holds the typed arguments of the health calls: date ranges, write data with its overwrite flag,
 * a page size, a nullable change token, or client record ids.
 */
package com.raltalin.health.sdk.requests

import java.time.ZonedDateTime

data class WriteDataRequest(
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime,
    val overwrite: Boolean,
    val data: List<Map<*, *>>
)

data class GetDataRequest(
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime,
    val pageSize: Int
)

data class GetDataChangeRequest(
    val changeToken: String?
)

data class DeleteDataByDateRequest(
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime
)

data class DeleteDataByIdRequest(
    val clientRecordIds: List<String>
)
