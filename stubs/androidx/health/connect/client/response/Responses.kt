/* Stand-in for Health Connect's response types (its client library is not served). */
package androidx.health.connect.client.response

import androidx.health.connect.client.changes.Change
import androidx.health.connect.client.records.Record

class ReadRecordsResponse<T : Record>(val records: List<T>, val pageToken: String?)

class ChangesResponse(val changes: List<Change>, val nextChangesToken: String, val hasMore: Boolean)
