package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.SyncableObject

/**
 * Rebase callback used when storing sync-down response data.
 * Writes the rebased local data together with the fresh server data, with the
 * PENDING_ status of the client's first queued request, since its edits are still unsent.
 */
internal class SyncDownRebaseCallback<T : SyncableObject>(
    private val manager: LocalStoreManager,
    private val updatedServerData: T,
    private val lastSyncedTimestamp: String,
    private val clientId: String,
    private val updatedSyncStatus: String,
) : (T) -> Unit {
    /**
     * server_id and version come from the fresh server data, not the rebased local data. Local
     * edits live in data_blob, while last_synced_server_data records the server's copy.
     */
    override fun invoke(rebasedLocalData: T) {
        manager.database.syncDataQueries.updateAfterCreateOrUpdateUpload(
            server_id = updatedServerData.serverId,
            last_synced_timestamp = lastSyncedTimestamp,
            version = updatedServerData.version,
            sync_status = updatedSyncStatus,
            data_blob = manager.encode(rebasedLocalData),
            last_synced_server_data = manager.encode(updatedServerData),
            service_name = manager.serviceName,
            client_id = clientId,
        )
    }
}
