package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.SyncableObject

/**
 * Rebase callback for an uploaded pending request: records the upload with the
 * rebased local data and the updated server data.
 */
@Suppress("UNCHECKED_CAST")
internal class PendingUploadRebaseCallback<T : SyncableObject>(
    private val manager: LocalStoreManager,
    private val syncedPendingRequest: PendingSyncRequest<T>,
    private val updatedServerData: T,
    private val lastSyncedTimestamp: String,
    private val clearResult: PendingRequestQueueManager.ClearRequestResult<T>,
) : (T) -> Unit {
    /**
     * clearResult must be ClearRequestResult.Cleared. Any other subclass throws ClassCastException
     * only when this callback runs, not when it is built.
     */
    override fun invoke(rebasedLocalData: T) {
        manager.updatePendingUploadEntryAsUploaded(
            uploadedPendingRequest = syncedPendingRequest,
            postUploadLocalData = rebasedLocalData,
            postUploadServerData = updatedServerData,
            lastSyncedTimestamp = lastSyncedTimestamp,
            updatedSyncStatus = (clearResult as PendingRequestQueueManager.ClearRequestResult.Cleared<T>).updatedSyncStatus,
        )
    }
}
