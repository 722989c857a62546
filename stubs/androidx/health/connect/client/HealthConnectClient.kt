/*
 * Stand-in for Health Connect's client (a platform service whose client library is not served): an
 * in-memory store that keeps records, reads them in pages, deletes them, aggregates them by period
 * and logs every change for change tokens. Each client holds a store of its own; what it inserts
 * gets the package name it was made for as its data origin.
 */
package androidx.health.connect.client

import android.content.Context
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.changes.Change
import androidx.health.connect.client.changes.DeletionChange
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.records.IntervalRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import kotlin.reflect.KClass
import kotlin.reflect.cast

class HealthConnectClient(private val packageName: String, private val changesPageSize: Int = 1000) {
    private val records = mutableListOf<IntervalRecord>()
    private val changeLog = mutableListOf<Pair<Record, Change>>()
    private val tokens = mutableListOf<Pair<ChangesTokenRequest, Int>>()
    private var lastId = 0L

    suspend fun insertRecords(records: List<Record>) {
        records.forEach { record ->
            record.metadata.id = "${++lastId}"
            record.metadata.dataOrigin = DataOrigin(packageName)
            this.records += record as IntervalRecord
            changeLog += record to UpsertionChange(record)
        }
    }

    /** The page token is the position of the page's first record among those that match. */
    suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
        val matching = records
            .filter { request.recordType.isInstance(it) && request.timeRangeFilter.contains(it.startTime) }
            .sortedBy { it.startTime }
        val from = request.pageToken?.toInt() ?: 0
        val to = minOf(from + request.pageSize, matching.size)
        return ReadRecordsResponse(
            matching.subList(from, to).map(request.recordType::cast),
            if (to < matching.size) "$to" else null
        )
    }

    suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter) =
        delete { recordType.isInstance(it) && timeRangeFilter.contains(it.startTime) }

    suspend fun deleteRecords(
        recordType: KClass<out Record>,
        recordIdsList: List<String>,
        clientRecordIdsList: List<String>
    ) = delete {
        recordType.isInstance(it) &&
            (it.metadata.id in recordIdsList || it.metadata.clientRecordId in clientRecordIdsList)
    }

    private fun delete(predicate: (IntervalRecord) -> Boolean) {
        val deleted = records.filter(predicate)
        records.removeAll(deleted)
        deleted.forEach { changeLog += it to DeletionChange(it.metadata.id) }
    }

    /** Slices the local-time range by the period; each slice counts the records that start in it. */
    suspend fun aggregateGroupByPeriod(
        request: AggregateGroupByPeriodRequest
    ): List<AggregationResultGroupedByPeriod> {
        val end = requireNotNull(request.timeRangeFilter.localEndTime) { "Slicing needs a local time range" }
        var start = request.timeRangeFilter.localStartTime!!
        val groups = mutableListOf<AggregationResultGroupedByPeriod>()
        while (start < end) {
            val sliceEnd = minOf(start + request.timeRangeSlicer, end)
            val slice = TimeRangeFilter.between(start, sliceEnd)
            val inSlice = records.filter { slice.contains(it.startTime) }
            val values = request.metrics.mapNotNull { metric -> metric.compute(inSlice)?.let { metric to it } }
            groups += AggregationResultGroupedByPeriod(AggregationResult(values.toMap()), start)
            start = sliceEnd
        }
        return groups
    }

    /** A token sees the changes made after it to records of its types and data origins. */
    suspend fun getChangesToken(request: ChangesTokenRequest): String = token(request, changeLog.size)

    suspend fun getChanges(changesToken: String): ChangesResponse {
        val (request, from) = tokens[changesToken.toInt()]
        val matching = changeLog.withIndex().drop(from).filter { (_, entry) ->
            request.recordTypes.any { it.isInstance(entry.first) } &&
                (request.dataOriginFilters.isEmpty() || entry.first.metadata.dataOrigin in request.dataOriginFilters)
        }
        val page = matching.take(changesPageSize)
        val hasMore = matching.size > page.size
        val next = if (hasMore) page.last().index + 1 else changeLog.size
        return ChangesResponse(page.map { it.value.second }, token(request, next), hasMore)
    }

    private fun token(request: ChangesTokenRequest, position: Int): String {
        tokens += request to position
        return "${tokens.lastIndex}"
    }

    companion object {
        fun getOrCreate(context: Context) = HealthConnectClient(context.packageName)
    }
}
