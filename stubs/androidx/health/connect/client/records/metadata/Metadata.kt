/*
 * Stand-in for Health Connect's record metadata (its client library is not served). The id and the
 * data origin are set by the client when the record is inserted.
 */
package androidx.health.connect.client.records.metadata

class Metadata(val clientRecordId: String? = null) {
    var id: String = ""
        internal set
    var dataOrigin: DataOrigin = DataOrigin("")
        internal set
}

data class DataOrigin(val packageName: String)
