/*
 * Tests the steps handler end to end against an in-memory Health Connect client. Each test writes
 * steps maps through handleWrite, then checks reads, daily aggregates, change tokens and deletions
 * by what the handler returns. Writes and reads all use the range from midnight of day 1 to
 * midnight of day 4 in the system zone, so a record on day 5 falls outside it.
 */
package com.raltalin.health.sdk

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.StepsRecord
import com.raltalin.health.sdk.requests.DeleteDataByDateRequest
import com.raltalin.health.sdk.requests.DeleteDataByIdRequest
import com.raltalin.health.sdk.requests.GetDataChangeRequest
import com.raltalin.health.sdk.requests.GetDataRequest
import com.raltalin.health.sdk.requests.WriteDataRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.ZoneId
import java.time.ZonedDateTime

/** Steps through the handler and the Health Connect stand-in; android.util.Log needs Robolectric. */
@RunWith(RobolectricTestRunner::class)
class DataTypeHandlerTest {
    /**
     * The handler is built for steps: the converter, the record class, and COUNT_TOTAL as its
     * metric set.
     */
    private val handler = DataTypeHandler(StepsConverter(), StepsRecord::class, setOf(StepsRecord.COUNT_TOTAL))
    /**
     * getOrCreate makes a new client each time, and JUnit makes a new instance for each test, so
     * every test starts with an empty store.
     */
    private val client = HealthConnectClient.getOrCreate(RuntimeEnvironment.getApplication())

    /**
     * Gives the given hour of a day in one fixed month, in the system zone, so the local-day
     * slices of the aggregate test line up with these times.
     */
    private fun day(day: Int, hour: Int = 0): ZonedDateTime =
        ZonedDateTime.of(2026, 6, day, hour, 0, 0, 0, ZoneId.systemDefault())

    /**
     * Builds one steps map in the form the converter reads: a 30-minute interval starting at the
     * given hour, with its times in epoch milliseconds.
     */
    private fun steps(day: Int, hour: Int, count: Long, id: String) = mapOf(
        "startTime" to day(day, hour).toInstant().toEpochMilli(),
        "endTime" to day(day, hour).plusMinutes(30).toInstant().toEpochMilli(),
        "count" to count,
        "clientRecordId" to id
    )

    /**
     * The client parameter lets a test write into a client of its own instead of the shared one.
     */
    private fun write(vararg data: Map<*, *>, overwrite: Boolean = false, client: HealthConnectClient = this.client) =
        runBlocking { handler.handleWrite(client, WriteDataRequest(day(1), day(4), overwrite, data.toList())) }

    /**
     * Keeps only the counts, in the order handleRead returns them.
     */
    private fun counts(pageSize: Int = 100) = runBlocking {
        handler.handleRead(client, GetDataRequest(day(1), day(4), pageSize)).map { it["count"] }
    }

    @Test
    fun handleWriteInsertsOverwritesAndKeepsDataOnAMalformedEntry() {
        // Without overwrite, both records are inserted and read back in start-time order.
        assertTrue(write(steps(1, 8, 100, "a"), steps(2, 8, 200, "b")))
        assertEquals(listOf(100L, 200L), counts())
        // With overwrite, the earlier records of the range are gone and only the new one remains.
        assertTrue(write(steps(3, 8, 300, "c"), overwrite = true))
        assertEquals(listOf(300L), counts())
        // The second map has a String count and no times, so handleWrite returns false. The next
        // check shows that the 300 record survived and that "d" was not kept either.
        assertFalse(write(steps(1, 8, 1, "d"), mapOf("count" to "many"), overwrite = true))
        assertEquals(listOf(300L), counts())
    }

    @Test
    fun handleReadReturnsEveryRecordPageByPage() {
        // Only the record on day 5 starts outside the range, so it is not read.
        write(steps(1, 8, 1, "a"), steps(1, 9, 2, "b"), steps(2, 8, 3, "c"), steps(3, 8, 4, "d"), steps(5, 8, 5, "e"))
        // With page size 3, the four matching records arrive in two pages (3, then 1), and the
        // test expects them joined in order.
        assertEquals(listOf(1L, 2L, 3L, 4L), counts(pageSize = 3))
    }

    @Test
    fun handleAggregateGivesOneEntryPerLocalDay() = runBlocking {
        // On day 1, 100 steps at 08:00 and 50 at 23:00 sum to 150. Day 2 has no record and gets 0.
        // The record at midnight of day 3 is expected in day 3.
        write(steps(1, 8, 100, "a"), steps(1, 23, 50, "b"), steps(3, 0, 70, "c"))
        assertEquals(
            listOf(
                mapOf("date" to "2026-06-01", "count" to 150L),
                mapOf("date" to "2026-06-02", "count" to 0L),
                mapOf("date" to "2026-06-03", "count" to 70L)
            ),
            handler.handleAggregate(client, GetDataRequest(day(1), day(4), 100))
        )
    }

    @Test
    fun handleChangeTokenReadGivesTheChangesAfterItsToken() = runBlocking {
        // The same package name is stamped as the data origin of inserted records and is passed to
        // handleChangeTokenRead.
        val packageName = RuntimeEnvironment.getApplication().packageName
        // One change a page, so that the handler drains the pages.
        val client = HealthConnectClient(packageName, changesPageSize = 1)
        // A null token asks for a fresh one. Nothing has changed yet, so both lists are empty, and
        // the returned token is kept for the next read.
        val (upserted, deleted, token) = handler.handleChangeTokenRead(client, packageName, GetDataChangeRequest(null))
        assertEquals(listOf<Any>(), upserted + deleted)
        write(steps(1, 8, 10, "a"), steps(2, 8, 20, "b"), client = client)
        // The deletion of "a" comes after the two upsertions.
        handler.handleDeleteById(client, DeleteDataByIdRequest(listOf("a")))
        val changes = handler.handleChangeTokenRead(client, packageName, GetDataChangeRequest(token))
        // Both upserted records come back as maps in log order, even though "a" has since been
        // deleted.
        assertEquals(listOf("a", "b"), changes.first.map { it["clientRecordId"] })
        // The one deletion is reported by the store id of "a", not by its client record id.
        assertEquals(listOf(changes.first[0]["id"]), changes.second)
        // A new token is returned, and reading from it yields no further upsertions.
        assertNotEquals(token, changes.third)
        assertEquals(listOf<Any>(), handler.handleChangeTokenRead(client, packageName, GetDataChangeRequest(changes.third)).first)
    }

    @Test
    fun handleDeleteByRangeRemovesTheRecordsOfTheRange() = runBlocking {
        write(steps(1, 8, 1, "a"), steps(2, 8, 2, "b"), steps(3, 8, 3, "c"))
        // The range runs from midnight of day 2 to midnight of day 3, so only "b" at 08:00 on day
        // 2 is removed; "c" at 08:00 on day 3 lies outside it.
        assertTrue(handler.handleDeleteByRange(client, DeleteDataByDateRequest(day(2), day(3))))
        assertEquals(listOf(1L, 3L), counts())
    }

    @Test
    fun handleDeleteByIdRemovesTheRecordsWithThoseClientIds() = runBlocking {
        write(steps(1, 8, 1, "a"), steps(2, 8, 2, "b"), steps(3, 8, 3, "c"))
        // Deletion matches client record ids, not the store ids.
        assertTrue(handler.handleDeleteById(client, DeleteDataByIdRequest(listOf("a", "c"))))
        assertEquals(listOf(2L), counts())
    }
}
