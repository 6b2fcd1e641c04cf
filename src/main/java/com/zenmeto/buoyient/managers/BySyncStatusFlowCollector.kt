/*
 * Converts each row list from BySyncStatusFlow into entries through mapRowToEntry, passing five
 * stored fields from each row.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.db.GetDataBySyncStatus
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted list of [GetDataBySyncStatus] rows to entries and passes it downstream. */
internal class BySyncStatusFlowCollector(
    private val downstream: FlowCollector<List<Any>>,
    private val manager: LocalStoreManager,
) : FlowCollector<List<GetDataBySyncStatus>> {
    override suspend fun emit(value: List<GetDataBySyncStatus>) {
        // There is one entry per row, in row order, so an empty result stays empty; emit suspends
        // until downstream has handled the list.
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
