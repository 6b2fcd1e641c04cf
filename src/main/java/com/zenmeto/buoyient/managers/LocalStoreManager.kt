/*
 * Reads and writes the service's sync_data rows. Stored blobs decode through the storage codec and
 * then the object codec, and `encode` is the inverse pair, the same the queue manager uses. Reads
 * come back as flows that run the query again when the table changes. Writes after uploads and
 * sync-downs first ask the queue manager to rebase the client's queued requests, then choose the
 * row's data and status from the outcome. `runInTransaction`, `storeSyncDownData` and
 * `repairOrphanedConflictStatus` group writes to sync_data and sync_pending_events into one
 * transaction.
 */
package com.zenmeto.buoyient.managers

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.zenmeto.buoyient.SyncableObject
import com.zenmeto.buoyient.datatypes.RebaseConflictInfo
import com.zenmeto.buoyient.datatypes.ResolveConflictResult
import com.zenmeto.buoyient.db.SyncDatabase
import com.zenmeto.buoyient.serviceconfigs.SyncableObjectRebaseHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

/**
 * The service's rows of sync_data: reads them as [LocalStoreEntry]s and writes what the server
 * answers into them.
 */
@Suppress("UNCHECKED_CAST")
internal class LocalStoreManager(
    val database: SyncDatabase,
    val serviceName: String,
    val pendingRequestQueueManager: PendingRequestQueueManager,
    val codec: SyncableObjectCodec,
    val storageCodec: StorageCodec,
) {
    /** One stored object, with the server's object as last synced, if any. */
    data class LocalStoreEntry<T : SyncableObject>(
        val data: T,
        val syncStatus: String,
        val lastSyncedTimestamp: String?,
        val clientId: String,
        val latestServerData: T?,
    )

    /**
     * Both blobs decode the same way; a row never synced has no server copy, so latestServerData
     * is null.
     */
    fun mapRowToEntry(
        dataBlob: String,
        syncStatus: String,
        lastSyncedTimestamp: String?,
        clientId: String,
        lastSyncedServerData: String?,
    ): LocalStoreEntry<SyncableObject> = LocalStoreEntry(
        data = decode(dataBlob),
        syncStatus = syncStatus,
        lastSyncedTimestamp = lastSyncedTimestamp,
        clientId = clientId,
        latestServerData = lastSyncedServerData?.let(::decode),
    )

    /**
     * The service's entries, emitted again on every write to sync_data, filtered by [syncStatus]
     * when it is given, and without voided rows unless [includeVoided].
     */
    fun getAllDataAsFlow(syncStatus: String?, includeVoided: Boolean): Flow<List<LocalStoreEntry<*>>> {
        val queries = database.syncDataQueries
        /**
         * Picks one of four queries from the two filters, e.g. syncStatus "CONFLICT" with
         * includeVoided false takes the last branch.
         */
        val entries = when {
            syncStatus == null && includeVoided -> AllDataFlow(
                queries.getAllData(serviceName, NO_LIMIT).asFlow().mapToList(Dispatchers.IO),
                this,
            )
            syncStatus == null -> ExcludingVoidedFlow(
                queries.getDataExcludingVoided(serviceName, NO_LIMIT).asFlow().mapToList(Dispatchers.IO),
                this,
            )
            includeVoided -> BySyncStatusFlow(
                queries.getDataBySyncStatus(serviceName, syncStatus, NO_LIMIT).asFlow().mapToList(Dispatchers.IO),
                this,
            )
            else -> ExcludingVoidedBySyncStatusFlow(
                queries.getDataBySyncStatusExcludingVoided(serviceName, syncStatus, NO_LIMIT).asFlow()
                    .mapToList(Dispatchers.IO),
                this,
            )
        }
        /**
         * An unchecked cast; the wrapping flows' element type is not verified at runtime.
         */
        return entries as Flow<List<LocalStoreEntry<*>>>
    }

    /**
     * Returns the block's result, cast back to R from the untyped transaction result.
     */
    fun <R> runInTransaction(block: () -> R): R =
        database.transactionWithResult(bodyWithReturn = TransactionBlockWrapper(block)) as R

    /** Stores the server's object as a new SYNCED row. */
    fun insertFromServerResponse(clientId: String, serverData: SyncableObject, lastSyncedTimestamp: String) {
        // The server's object is stored as both the local data and the last synced server copy, so
        // the two match until a local edit.
        database.syncDataQueries.insertFromServerResponse(
            service_name = serviceName,
            client_id = clientId,
            server_id = serverData.serverId,
            version = serverData.version,
            last_synced_timestamp = lastSyncedTimestamp,
            data_blob = encode(serverData),
            sync_status = "SYNCED",
            last_synced_server_data = encode(serverData),
        )
    }

    fun <T : SyncableObject> updatePendingUploadEntryAsUploaded(
        uploadedPendingRequest: PendingSyncRequest<T>,
        postUploadLocalData: T,
        postUploadServerData: T,
        lastSyncedTimestamp: String,
        updatedSyncStatus: String,
    ) {
        val queries = database.syncDataQueries
        // A VOID upload writes no server_id; create and update uploads store the serverId from the
        // server's object.
        if (uploadedPendingRequest.type == PendingSyncRequest.Type.VOID) {
            queries.updateAfterVoidUpload(
                last_synced_timestamp = lastSyncedTimestamp,
                sync_status = updatedSyncStatus,
                data_blob = encode(postUploadLocalData),
                last_synced_server_data = encode(postUploadServerData),
                version = postUploadServerData.version,
                service_name = serviceName,
                client_id = uploadedPendingRequest.clientId,
            )
        } else {
            queries.updateAfterCreateOrUpdateUpload(
                server_id = postUploadServerData.serverId,
                last_synced_timestamp = lastSyncedTimestamp,
                version = postUploadServerData.version,
                sync_status = updatedSyncStatus,
                data_blob = encode(postUploadLocalData),
                last_synced_server_data = encode(postUploadServerData),
                service_name = serviceName,
                client_id = uploadedPendingRequest.clientId,
            )
        }
    }

    /**
     * Records a rebase conflict: the request that conflicted gets the conflict, and the row is
     * marked CONFLICT with the server's object as last synced, keeping its local data.
     */
    fun markRebaseConflict(clientId: String, serverData: SyncableObject, lastSyncedTimestamp: String, conflict: RebaseConflictInfo) {
        // Both writes go to different tables; the row keeps its data_blob, so local edits stay
        // visible while the row is in CONFLICT.
        saveConflictInfo(conflict)
        database.syncDataQueries.markConflictAfterRebase(
            sync_status = "CONFLICT",
            server_id = serverData.serverId,
            last_synced_server_data = encode(serverData),
            last_synced_timestamp = lastSyncedTimestamp,
            service_name = serviceName,
            client_id = clientId,
        )
    }

    /** Puts [conflict] on the request that conflicted, which keeps its client out of the upload. */
    fun saveConflictInfo(conflict: RebaseConflictInfo) {
        // Stored as JSON; a non-null conflict_info is what the upload tests when it builds its
        // skip set.
        database.syncPendingEventsQueries.saveConflictInfo(
            conflict_info = Json.encodeToString(RebaseConflictInfo.serializer(), conflict),
            pending_request_id = conflict.pendingRequestId,
        )
    }

    /** Clears the CONFLICT status of an entry whose queued requests no longer carry a conflict. */
    fun <T : SyncableObject> repairOrphanedConflictStatus(
        entry: LocalStoreEntry<T>,
        pendingRequests: List<PendingSyncRequest<T>>,
        serverId: String?,
        mergeHandler: SyncableObjectRebaseHandler<T>?,
    ): ResolveConflictResult<T> = database.transactionWithResult(
        bodyWithReturn = RepairConflictTransaction(pendingRequests, this, entry, serverId, entry.clientId, mergeHandler),
    ) as ResolveConflictResult<T>

    /**
     * Takes the server's objects in: a new object becomes a SYNCED row; a row with no queued
     * request takes the server's object; a row with queued requests has them rebased onto it.
     */
    fun storeSyncDownData(
        serverObjects: List<SyncableObject>,
        lastSyncedTimestamp: String,
        mergeHandler: SyncableObjectRebaseHandler<SyncableObject>?,
    ) = runInTransaction {
        // Objects are handled in list order inside the one transaction.
        for (serverData in serverObjects) {
            // Looked up by both clientId and serverId; no match means the server has an object
            // this store lacks.
            val row = database.syncDataQueries.getData(serviceName, serverData.clientId, serverData.serverId)
                .executeAsOneOrNull()
            if (row == null) {
                insertFromServerResponse(serverData.clientId, serverData, lastSyncedTimestamp)
                continue
            }
            // The queue manager writes the rebased requests itself; this branch only decides the
            // row.
            when (val rebase = pendingRequestQueueManager.rebaseDataForRemainingPendingRequests(row.client_id, serverData, mergeHandler)) {
                is PendingRequestQueueManager.RebasePendingRequestsResult.NoPendingRequestRemaining ->
                    database.syncDataQueries.upsertFromServerResponse(
                        last_synced_timestamp = lastSyncedTimestamp,
                        version = serverData.version,
                        sync_status = "SYNCED",
                        data_blob = encode(serverData),
                        last_synced_server_data = encode(serverData),
                        service_name = serviceName,
                        client_id = row.client_id,
                    )
                is PendingRequestQueueManager.RebasePendingRequestsResult.RebasedRemainingPendingRequests ->
                    SyncDownRebaseCallback(
                        manager = this,
                        updatedServerData = serverData,
                        lastSyncedTimestamp = lastSyncedTimestamp,
                        clientId = row.client_id,
                        updatedSyncStatus = pendingRequestQueueManager.getPendingRequests(row.client_id).first().type.pendingSyncStatus,
                    ).invoke(rebase.rebasedLatestData)
                is PendingRequestQueueManager.RebasePendingRequestsResult.AbortedRebaseToConflicts ->
                    markRebaseConflict(row.client_id, serverData, lastSyncedTimestamp, rebase.conflict)
            }
        }
    }

    /**
     * Encodes to JSON through the object codec, then through the storage codec; `decode` undoes
     * both in reverse order.
     */
    fun encode(data: SyncableObject): String = storageCodec.encodeForStorage(codec.encodeToString(data))

    private fun decode(stored: String): SyncableObject = codec.decodeFromString(storageCodec.decodeFromStorage(stored))

    companion object {
        /** SQLite reads a negative LIMIT as no limit. */
        const val NO_LIMIT = -1L
    }
}
