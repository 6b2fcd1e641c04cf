/*
 * Clears a stuck conflict on one local entry by writing a single resolveConflict row update whose
 * status and data depend on the client's queued requests. With no queued requests, the entry's
 * current data is stored as SYNCED. Otherwise, the queue is rebased onto a base snapshot and the
 * rebased latest data is stored with the pending status of the first request. Because invoke takes
 * a TransactionWithReturn, it runs as the body of a transaction, so the rebase call and the row
 * write happen in the same transaction.
 */
package com.zenmeto.buoyient.managers

import app.cash.sqldelight.TransactionWithReturn
import com.zenmeto.buoyient.SyncableObject
import com.zenmeto.buoyient.datatypes.ResolveConflictResult
import com.zenmeto.buoyient.serviceconfigs.SyncableObjectRebaseHandler

/**
 * Transaction block of [LocalStoreManager.repairOrphanedConflictStatus]: clears the conflict
 * state of the entry, rebasing any remaining pending requests onto the base data.
 *
 * Returns [ResolveConflictResult.RebaseConflict] if the rebase aborts with a conflict, or
 * [ResolveConflictResult.Resolved] otherwise.
 */
@Suppress("UNCHECKED_CAST")
internal class RepairConflictTransaction<T : SyncableObject>(
    private val pendingRequests: List<PendingSyncRequest<T>>,
    private val manager: LocalStoreManager,
    private val entry: LocalStoreManager.LocalStoreEntry<T>,
    private val serverId: String?,
    private val clientId: String,
    private val mergeHandler: SyncableObjectRebaseHandler<T>?,
) : (TransactionWithReturn<Any?>) -> ResolveConflictResult<T> {
    /**
     * The transaction parameter is never read. Every branch writes one row and returns Resolved,
     * except an aborted rebase, which writes nothing.
     */
    override fun invoke(transaction: TransactionWithReturn<Any?>): ResolveConflictResult<T> {
        // An empty queue means there are no edits to replay, so entry.data is kept unchanged and
        // marked SYNCED.
        return if (pendingRequests.isEmpty()) {
            // A non-null serverId from the caller wins; if it is null, the id stored inside the
            // data is used instead.
            manager.database.syncDataQueries.resolveConflict(
                sync_status = "SYNCED",
                data_blob = manager.encode(entry.data),
                server_id = serverId ?: entry.data.serverId,
                service_name = manager.serviceName,
                client_id = clientId,
            )
            ResolveConflictResult.Resolved(data = entry.data)
        } else {
            // Prefer the base snapshot stored with the first pending request,
            // falling back to the latest server data
            val base = pendingRequests.first().baseData
                ?: entry.latestServerData

            // With neither a stored base snapshot nor a server copy there is nothing to rebase
            // onto, so the queue is not replayed.
            if (base == null) {
                // The last queued request holds the newest local edits, so its data becomes the
                // stored blob.
                val localData = pendingRequests.last().data
                // The status follows the type of the first queued request, not the last.
                manager.database.syncDataQueries.resolveConflict(
                    sync_status = pendingRequests.first().type.pendingSyncStatus,
                    data_blob = manager.encode(localData),
                    server_id = serverId ?: localData.serverId,
                    service_name = manager.serviceName,
                    client_id = clientId,
                )
                ResolveConflictResult.Resolved(data = localData)
            } else {
                // Replays the client's remaining queued requests on top of base. mergeHandler may
                // be null.
                val rebaseResult = manager.pendingRequestQueueManager.rebaseDataForRemainingPendingRequests(
                    clientId = clientId,
                    newServerData = base,
                    mergeHandler = mergeHandler,
                )

                when (rebaseResult) {
                    is PendingRequestQueueManager.RebasePendingRequestsResult.AbortedRebaseToConflicts -> {
                        // No row is written on this path, so the entry's stored state is left as
                        // it was.
                        ResolveConflictResult.RebaseConflict(
                            conflict = rebaseResult.conflict,
                        )
                    }
                    is PendingRequestQueueManager.RebasePendingRequestsResult.NoPendingRequestRemaining -> {
                        // No pending requests remain after the rebase — mark the entry synced.
                        manager.database.syncDataQueries.resolveConflict(
                            sync_status = "SYNCED",
                            data_blob = manager.encode(entry.data),
                            server_id = serverId ?: entry.data.serverId,
                            service_name = manager.serviceName,
                            client_id = clientId,
                        )
                        ResolveConflictResult.Resolved(data = entry.data)
                    }
                    is PendingRequestQueueManager.RebasePendingRequestsResult.RebasedRemainingPendingRequests -> {
                        val rebasedData = rebaseResult.rebasedLatestData
                        // The stored blob is the result of replaying every remaining queued edit
                        // onto base.
                        manager.database.syncDataQueries.resolveConflict(
                            sync_status = pendingRequests.first().type.pendingSyncStatus,
                            data_blob = manager.encode(rebasedData),
                            server_id = serverId ?: rebasedData.serverId,
                            service_name = manager.serviceName,
                            client_id = clientId,
                        )
                        ResolveConflictResult.Resolved(data = rebasedData)
                    }
                }
            }
        }
    }
}
