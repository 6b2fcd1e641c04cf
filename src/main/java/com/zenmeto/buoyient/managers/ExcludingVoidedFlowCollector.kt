/*
 * Converts each row list from ExcludingVoidedFlow into entries; the mapping matches the other row
 * collectors in this package and differs only in row type.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.db.GetDataExcludingVoided
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted list of [GetDataExcludingVoided] rows to entries and passes it downstream. */
internal class ExcludingVoidedFlowCollector(
    private val downstream: FlowCollector<List<Any>>,
    private val manager: LocalStoreManager,
) : FlowCollector<List<GetDataExcludingVoided>> {
    override suspend fun emit(value: List<GetDataExcludingVoided>) {
        // Every row maps to one entry, in order, so an empty list is forwarded as empty; emit
        // suspends until downstream takes the list.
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
