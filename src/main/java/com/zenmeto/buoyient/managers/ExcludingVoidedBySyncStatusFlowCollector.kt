/*
 * Converts each row list from ExcludingVoidedBySyncStatusFlow into entries, reading the blob, sync
 * status, last-sync timestamp, client id and last server data from every row.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.db.GetDataBySyncStatusExcludingVoided
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted list of [GetDataBySyncStatusExcludingVoided] rows to entries and passes it downstream. */
internal class ExcludingVoidedBySyncStatusFlowCollector(
    private val downstream: FlowCollector<List<Any>>,
    private val manager: LocalStoreManager,
) : FlowCollector<List<GetDataBySyncStatusExcludingVoided>> {
    override suspend fun emit(value: List<GetDataBySyncStatusExcludingVoided>) {
        // Output has the same length and order as the input; a failure in mapRowToEntry stops the
        // whole list from being emitted and propagates upstream.
        downstream.emit(
            value.map { row ->
                manager.mapRowToEntry(
                    row.data_blob, row.sync_status, row.last_synced_timestamp,
                    row.client_id, row.last_synced_server_data,
                )
            },
        )
    }
}
