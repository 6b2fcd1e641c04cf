package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.db.GetAllData
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector adapter for [MappedRowsFlow].
 *
 * Maps each emitted list of rows to local store entries and forwards the result to the
 * downstream collector.
 */
internal class MappedRowsCollector(private val downstream: FlowCollector<Any?>, private val manager: LocalStoreManager) :
    FlowCollector<Any?> {
    /**
     * Each upstream value must be a List<GetAllData>; any other type throws ClassCastException at
     * the cast. An empty list is forwarded as an empty list.
     */
    override suspend fun emit(value: Any?) {
        downstream.emit(
            (value as List<GetAllData>).map { row ->
                manager.mapRowToEntry(
                    dataBlob = row.data_blob,
                    syncStatus = row.sync_status,
                    lastSyncedTimestamp = row.last_synced_timestamp,
                    clientId = row.client_id,
                    lastSyncedServerData = row.last_synced_server_data,
                )
            },
        )
    }
}
