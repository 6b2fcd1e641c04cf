/*
 * Converts each row list from AllDataFlow into a list of entries of the same size before
 * forwarding it.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.db.GetAllData
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted list of [GetAllData] rows to entries and passes it downstream. */
internal class AllDataFlowCollector(
    private val downstream: FlowCollector<List<Any>>,
    private val manager: LocalStoreManager,
) : FlowCollector<List<GetAllData>> {
    override suspend fun emit(value: List<GetAllData>) {
        // Row order is kept and an empty list is forwarded as empty; an exception from
        // mapRowToEntry surfaces in the upstream collect.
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
