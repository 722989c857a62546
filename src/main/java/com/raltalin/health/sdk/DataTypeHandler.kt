/*
 * Wraps one Health Connect record type and turns incoming requests into Health Connect client
 * calls, using the converter to move between plain maps and typed records. Writes turn maps into
 * records, optionally clear the requested range, then insert. Reads page records over an instant
 * range, aggregates group them per day, and change reads drain a changes token. Write, aggregate
 * and delete methods catch failures, log them and return false or an empty list, while the read
 * and change-read methods let exceptions reach the caller.
 */
package com.raltalin.health.sdk

import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.changes.DeletionChange
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.time.TimeRangeFilter
import com.raltalin.health.sdk.requests.DeleteDataByDateRequest
import com.raltalin.health.sdk.requests.DeleteDataByIdRequest
import com.raltalin.health.sdk.requests.GetDataChangeRequest
import com.raltalin.health.sdk.requests.GetDataRequest
import com.raltalin.health.sdk.requests.WriteDataRequest
import java.time.Period
import kotlin.reflect.KClass
import kotlin.reflect.cast

/**
 * The type parameter ties the converter and recordClass to the same record type, and
 * aggregateMetrics lists what handleAggregate asks Health Connect to compute for each day.
 */
class DataTypeHandler<T : Record>(
    private val converter: DataConverter<T>,
    val recordClass: KClass<T>,
    private val aggregateMetrics: Set<AggregateMetric<*>>
) {
    suspend fun handleWrite(
        healthConnectClient: HealthConnectClient,
        request: WriteDataRequest
    ): Boolean {
        return try {
            // The range is built only for overwrite requests, and the existing records in it are
            // deleted before the new ones are inserted.
            val range: TimeRangeFilter? = if (request.overwrite) {
                TimeRangeFilter.between(
                    request.startDate.toInstant(), request.endDate.toInstant()
                )
            } else null
            // Conversion runs before the delete, so a map the converter rejects throws before any
            // stored record is removed.
            val records = request.data.map { converter.fromMap(it) }
            if (range != null)
                healthConnectClient.deleteRecords(recordClass, range)
            // With overwrite on and no data, the call works as a range delete and still returns
            // true.
            if (records.isEmpty()) return true
            healthConnectClient.insertRecords(records)
            true
        } catch (se: SecurityException) {
            Log.e(
                Constants.LOG_TAG,
                "Exception Writing ${recordClass.simpleName}: Access denied. Permissions may have been revoked. $se"
            )
            false
        } catch (e: Exception) {
            Log.e(Constants.LOG_TAG, "Exception Writing ${recordClass.simpleName}: $e")
            false
        }
    }

    suspend fun handleAggregate(
        healthConnectClient: HealthConnectClient,
        request: GetDataRequest
    ): List<Map<*, *>> {
        return try {
            // A Period slicer needs local date-times in the filter, hence toLocalDateTime here
            // instead of toInstant. For example, a three-day range yields up to three daily
            // buckets.
            val response = healthConnectClient.aggregateGroupByPeriod(
                AggregateGroupByPeriodRequest(
                    metrics = aggregateMetrics,
                    timeRangeFilter = TimeRangeFilter.between(
                        request.startDate.toLocalDateTime(), request.endDate.toLocalDateTime()
                    ),
                    timeRangeSlicer = Period.ofDays(1)
                )
            )
            // The converter gets the daily buckets plus the original request bounds.
            converter.aggregatesToMap(response, request.startDate, request.endDate)
        } catch (se: SecurityException) {
            Log.e(
                Constants.LOG_TAG,
                "Exception Aggregating ${recordClass.simpleName}: Access denied. Permissions may have been revoked. $se"
            )
            emptyList()
        } catch (e: Exception) {
            Log.e(Constants.LOG_TAG, "Exception Aggregating ${recordClass.simpleName}: $e")
            emptyList()
        }
    }

    suspend fun handleRead(
        healthConnectClient: HealthConnectClient,
        request: GetDataRequest
    ): List<Map<*, *>> {
        val records = rawRead(healthConnectClient, request)
        return converter.recordsToMap(records)
    }

    private suspend fun rawRead(
        healthConnectClient: HealthConnectClient,
        request: GetDataRequest
    ): List<T> {
        val range =
            TimeRangeFilter.between(request.startDate.toInstant(), request.endDate.toInstant())
        // Paging is left to Utils.pagedRecordRead, with request.pageSize passed through.
        return Utils.pagedRecordRead(
            healthConnectClient,
            range,
            recordClass,
            request.pageSize
        )
    }

    suspend fun handleChangeTokenRead(
        client: HealthConnectClient,
        packageName: String,
        request: GetDataChangeRequest
    ): Triple<List<Map<*, *>>, List<String>, String> {
        // Without a caller token, a new one is requested for this record type and this package's
        // data only. It covers changes made after it was created, so the first call returns few or
        // none.
        val token = request.changeToken ?: client.getChangesToken(
            ChangesTokenRequest(
                recordTypes = setOf(recordClass),
                dataOriginFilters = setOf(
                    DataOrigin(
                        packageName
                    )
                )
            )
        )
        val upsertedRecords = mutableListOf<Record>()
        val deletedRecordIds = mutableListOf<String>()
        var nextChangesToken: String
        var response = client.getChanges(token)
        // Pages are read until hasMore is false. The token from the last page is kept so the
        // caller can resume from there.
        do {
            response.changes.forEach { change ->
                when (change) {
                    is UpsertionChange -> upsertedRecords.add(change.record)
                    is DeletionChange -> deletedRecordIds.add(change.recordId)
                }
            }
            nextChangesToken = response.nextChangesToken
            if (response.hasMore)
                response = client.getChanges(nextChangesToken)
            else break
        } while (true)
        // The result holds the upserted records as maps, then the deleted record IDs, then the
        // token for the next call. The cast holds because the token only covers recordClass.
        return Triple(
            converter.recordsToMap(upsertedRecords.map(recordClass::cast)),
            deletedRecordIds.toList(),
            nextChangesToken
        )
    }

    suspend fun handleDeleteByRange(
        healthConnectClient: HealthConnectClient,
        request: DeleteDataByDateRequest
    ): Boolean {
        return try {
            val range =
                TimeRangeFilter.between(request.startDate.toInstant(), request.endDate.toInstant())
            // Every record of this type in the range is deleted, with no filter on data origin.
            healthConnectClient.deleteRecords(recordClass, range)
            true
        } catch (se: SecurityException) {
            Log.e(
                Constants.LOG_TAG,
                "Exception Deleting ${recordClass.simpleName}: Access denied. Permissions may have been revoked. $se"
            )
            false
        } catch (e: Exception) {
            Log.e(Constants.LOG_TAG, "Exception Deleting ${recordClass.simpleName}: ${e.message}")
            false
        }
    }

    suspend fun handleDeleteById(
        healthConnectClient: HealthConnectClient,
        request: DeleteDataByIdRequest
    ): Boolean {
        return try {
            // Only client record IDs are used. The Health Connect ID list is passed empty.
            healthConnectClient.deleteRecords(
                recordClass,
                recordIdsList = listOf(),
                clientRecordIdsList = request.clientRecordIds
            )
            true
        } catch (se: SecurityException) {
            Log.e(
                Constants.LOG_TAG,
                "Exception Deleting ${recordClass.simpleName}: Access denied. Permissions may have been revoked. $se"
            )
            false
        } catch (e: Exception) {
            // Unlike handleWrite, this logs only the exception message, not the whole exception.
            Log.e(Constants.LOG_TAG, "Exception Deleting ${recordClass.simpleName}: ${e.message}")
            false
        }
    }
}
