/*
 * Holds the service's queue of requests in sync_pending_events: reads rows as PendingSyncRequests,
 * deletes sent ones and rebases the rest onto newer server data. A rebase runs the app's handler,
 * or else `mergeFields`, over each request in turn, and the queue rows are written only after
 * every request rebased, so a conflict leaves the queue as it was. It uses the same object and
 * storage codecs as LocalStoreManager, so blobs written by either decode in the other.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.SyncableObject
import com.zenmeto.buoyient.datatypes.HttpRequest
import com.zenmeto.buoyient.datatypes.RebaseConflictInfo
import com.zenmeto.buoyient.db.SyncDatabase
import com.zenmeto.buoyient.serviceconfigs.SyncableObjectRebaseHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The service's queue of requests made offline, kept in sync_pending_events in queue order.
 */
@Suppress("UNCHECKED_CAST")
internal class PendingRequestQueueManager(
    private val database: SyncDatabase,
    private val serviceName: String,
    private val codec: SyncableObjectCodec,
    private val storageCodec: StorageCodec,
) {
    /** Outcome of [clearRequest]: the sync status the cleared request's row should now have. */
    sealed class ClearRequestResult<out T> {
        data class Cleared<T>(val updatedSyncStatus: String) : ClearRequestResult<T>()
    }

    /** Outcome of [rebaseDataForRemainingPendingRequests]. */
    sealed class RebasePendingRequestsResult<out T> {
        object NoPendingRequestRemaining : RebasePendingRequestsResult<Nothing>()

        /** Every request was rebased; [rebasedLatestData] is the data of the last one. */
        data class RebasedRemainingPendingRequests<T>(val rebasedLatestData: T) : RebasePendingRequestsResult<T>()

        /** A request's edits conflict with the new base; nothing was written. */
        data class AbortedRebaseToConflicts(val conflict: RebaseConflictInfo) : RebasePendingRequestsResult<Nothing>()
    }

    fun getPendingRequests(clientId: String): List<PendingSyncRequest<SyncableObject>> =
        database.syncPendingEventsQueries.getPendingRequestsByClientId(serviceName, clientId, ::toPendingSyncRequest)
            .executeAsList()

    fun getAllPendingRequests(): List<PendingSyncRequest<SyncableObject>> =
        database.syncPendingEventsQueries.getAllPendingRequests(serviceName, ::toPendingSyncRequest).executeAsList()

    /**
     * Deletes [pendingRequest]; the row's status is then that of the client's first remaining
     * request, or SYNCED when none remains.
     */
    fun <T : SyncableObject> clearRequest(pendingRequest: PendingSyncRequest<T>): ClearRequestResult<T> {
        // The first request left after the deletion sets the status: e.g. with a create sent and
        // an update still queued, the update's pending status; with none left, SYNCED.
        database.syncPendingEventsQueries.clearById(pendingRequest.pendingRequestId)
        val nextRequest = getPendingRequests(pendingRequest.clientId).firstOrNull()
        return ClearRequestResult.Cleared(nextRequest?.type?.pendingSyncStatus ?: "SYNCED")
    }

    /**
     * Rebases the client's queued requests in order: the first from its base onto [newServerData],
     * each next from its base onto the rebased data of the one before. A request with no base data
     * keeps its data. Each rebased request's new base and data are stored only when none conflicts.
     */
    fun <T : SyncableObject> rebaseDataForRemainingPendingRequests(
        clientId: String,
        newServerData: T,
        mergeHandler: SyncableObjectRebaseHandler<T>?,
    ): RebasePendingRequestsResult<T> {
        val pendingRequests = getPendingRequests(clientId)
        // An empty queue means there is nothing to rebase and nothing to write.
        if (pendingRequests.isEmpty()) return RebasePendingRequestsResult.NoPendingRequestRemaining
        // The chain starts at the server's data; each rebased result becomes the next request's
        // new base.
        var rebasedData = newServerData
        val rebasedRequests = pendingRequests.mapNotNull { request ->
            val oldBase = request.baseData as T?
            val localData = request.data as T
            // A request with no base, such as a queued create, is passed through: its own data
            // becomes the base for the next request and its row is not written.
            if (oldBase == null) {
                rebasedData = localData
                return@mapNotNull null
            }
            val newBase = rebasedData
            val conflictingFields = mutableListOf<String>()
            // A handler that returns null refuses the rebase, and conflictingFields then stays
            // empty.
            val rebased = if (mergeHandler != null) {
                mergeHandler.rebase(oldBase, newBase, localData)
            } else {
                mergeFields(oldBase, newBase, localData, conflictingFields) as T?
            }
            // Returns from the whole function from inside the inline lambda, so no queue row is
            // written.
            rebasedData = rebased ?: return RebasePendingRequestsResult.AbortedRebaseToConflicts(
                RebaseConflictInfo(request.pendingRequestId, clientId, conflictingFields),
            )
            Triple(request.pendingRequestId, newBase, rebasedData)
        }
        // Written only once every request has rebased.
        rebasedRequests.forEach { (pendingRequestId, newBase, data) ->
            database.syncPendingEventsQueries.rebasePendingSync(encode(newBase), encode(data), pendingRequestId)
        }
        // With only base-less requests this is the last one's own data.
        return RebasePendingRequestsResult.RebasedRemainingPendingRequests(rebasedData)
    }

    /**
     * Three-way merge of the objects' JSON fields: a field the local data left as in its base
     * takes the new base's value, a field only the local data changed keeps it, and a field both
     * changed to different values is added to [conflictingFields]. Returns null on a conflict.
     */
    private fun mergeFields(
        oldBase: SyncableObject,
        newBase: SyncableObject,
        localData: SyncableObject,
        conflictingFields: MutableList<String>,
    ): SyncableObject? {
        // E.g. base {title:"A",done:false}, theirs {title:"B",done:false}, mine
        // {title:"A",done:true}: title equals base, so it takes "B"; done changed only locally, so
        // it keeps true. Had mine set title to "C", title would conflict.
        val base = toJsonObject(oldBase)
        val theirs = toJsonObject(newBase)
        val mine = toJsonObject(localData)
        val merged = buildJsonObject {
            for (field in base.keys + theirs.keys + mine.keys) {
                // A field missing from an object reads as null, so a field added only locally
                // keeps its value, and one the server added is taken.
                val value = when (mine[field]) {
                    base[field] -> theirs[field]
                    theirs[field] -> mine[field]
                    else -> if (theirs[field] == base[field]) mine[field] else null.also { conflictingFields += field }
                }
                // Kotlin null means the field is left out; a JSON null is a JsonNull value and is
                // kept.
                if (value != null) put(field, value)
            }
        }
        // The merged JSON has to decode back through the codec into the app's type.
        return if (conflictingFields.isEmpty()) codec.decodeFromString(merged.toString()) else null
    }

    private fun toJsonObject(data: SyncableObject): JsonObject =
        Json.parseToJsonElement(codec.encodeToString(data)).jsonObject

    private fun encode(data: SyncableObject): String = storageCodec.encodeForStorage(codec.encodeToString(data))

    private fun decode(stored: String): SyncableObject = codec.decodeFromString(storageCodec.decodeFromStorage(stored))

    /**
     * Column values map one to one; server_attempt_made becomes true for any non-zero value, and
     * an unknown type name makes valueOf throw.
     */
    private fun toPendingSyncRequest(
        pendingRequestId: Long,
        clientId: String,
        type: String,
        idempotencyKey: String,
        request: String,
        serverAttemptMade: Long,
        dataBlob: String,
        conflictInfo: String?,
        baseData: String?,
        requestTag: String,
    ): PendingSyncRequest<SyncableObject> = PendingSyncRequest(
        pendingRequestId = pendingRequestId,
        clientId = clientId,
        type = PendingSyncRequest.Type.valueOf(type),
        idempotencyKey = idempotencyKey,
        request = Json.decodeFromString(HttpRequest.serializer(), request),
        serverAttemptMade = serverAttemptMade != 0L,
        data = decode(dataBlob),
        conflictInfo = conflictInfo,
        baseData = baseData?.let(::decode),
        requestTag = requestTag,
    )
}
