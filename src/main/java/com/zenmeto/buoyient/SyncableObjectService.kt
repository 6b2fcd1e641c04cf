/*
 * Ties one service's objects to the local store and the app's server. The constructor builds the
 * codecs, then the queue manager, then the local store manager, which needs the queue manager;
 * both share the database, service name and codecs, so blobs written by one decode in the other.
 * `create` runs its request on `scope` and reports through a StateFlow; `createSync` and
 * `createAsync` are the send-now and queue paths. `syncUpPendingRequests` repairs conflict rows,
 * then uploads queued requests one by one, and `syncDownFromServer` stores the server's list.
 * Every HTTP call goes through the private `send`.
 */
package com.zenmeto.buoyient

import com.zenmeto.buoyient.datatypes.CreateRequestBuilder
import com.zenmeto.buoyient.datatypes.HttpRequest
import com.zenmeto.buoyient.datatypes.ResolveConflictResult
import com.zenmeto.buoyient.datatypes.ResponseUnpacker
import com.zenmeto.buoyient.datatypes.SyncableObjectServiceRequestState
import com.zenmeto.buoyient.datatypes.SyncableObjectServiceResponse
import com.zenmeto.buoyient.db.SyncDatabase
import com.zenmeto.buoyient.managers.LocalStoreManager
import com.zenmeto.buoyient.managers.PendingRequestQueueManager
import com.zenmeto.buoyient.managers.PendingSyncRequest
import com.zenmeto.buoyient.managers.PendingUploadRebaseCallback
import com.zenmeto.buoyient.managers.StorageCodec
import com.zenmeto.buoyient.managers.SyncableObjectCodec
import com.zenmeto.buoyient.serviceconfigs.SyncableObjectRebaseHandler
import com.zenmeto.buoyient.utils.ConnectivityChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpResponse
import java.time.Instant
import java.net.http.HttpRequest as JavaHttpRequest

/**
 * Keeps the app's objects of one service in the local store and in step with the app's server.
 * Requests made online go to the server at once; those made offline are queued, and
 * [syncUpPendingRequests] sends them later. [syncDownFromServer] takes the server's changes in,
 * rebasing queued local edits onto them.
 *
 * [responseUnpacker] reads the server's object out of the answers to queued requests, and out of
 * a create's answer when the create names no other. Without a [rebaseHandler], queued edits are
 * rebased by a three-way merge of the objects' JSON fields.
 */
@Suppress("UNCHECKED_CAST")
class SyncableObjectService(
    serviceName: String,
    database: SyncDatabase,
    serializer: KSerializer<out SyncableObject>,
    internal val connectivityChecker: ConnectivityChecker,
    private val responseUnpacker: ResponseUnpacker,
    rebaseHandler: SyncableObjectRebaseHandler<out SyncableObject>? = null,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /** How a request may be processed. */
    sealed class ProcessingConstraints {
        /** Sent to the server at once, even when the checker says offline. */
        object OnlineOnly : ProcessingConstraints()

        /** Always queued, even when online. */
        object OfflineOnly : ProcessingConstraints()

        /** Sent at once when the checker says online, else queued. */
        object OnlineOrQueued : ProcessingConstraints()
    }

    /**
     * Casts away the out projection so the managers can call the handler with SyncableObject
     * arguments; generic types are erased, so the cast is not checked at runtime.
     */
    private val rebaseHandler = rebaseHandler as SyncableObjectRebaseHandler<SyncableObject>?
    private val codec = SyncableObjectCodec(serializer)
    private val storageCodec = StorageCodec()
    private val pendingRequestQueueManager = PendingRequestQueueManager(database, serviceName, codec, storageCodec)
    private val localStoreManager =
        LocalStoreManager(database, serviceName, pendingRequestQueueManager, codec, storageCodec)
    /**
     * One client is reused by every `send` of this service.
     */
    private val httpClient = HttpClient.newHttpClient()

    /**
     * Creates [data] through [request]. The returned flow starts at Loading and ends at the
     * request's Result.
     */
    fun create(
        data: SyncableObject,
        request: CreateRequestBuilder,
        processingConstraints: ProcessingConstraints = ProcessingConstraints.OnlineOrQueued,
        requestTag: ServiceRequestTag? = null,
        unpackSyncData: ResponseUnpacker? = null,
    ): StateFlow<SyncableObjectServiceRequestState> {
        // Starting at Loading lets a collector see a state before the launched request finishes.
        val flow = MutableStateFlow<SyncableObjectServiceRequestState>(SyncableObjectServiceRequestState.Loading)
        // The request runs on `scope`, so `create` returns before it ends; with the default
        // SupervisorJob one failing launch does not cancel the others.
        scope.launch {
            launchRequestFlow({ createWithConstraints(processingConstraints, request, data, requestTag, unpackSyncData) }, flow)
        }
        return flow
    }

    /**
     * Sends the create now. On a 2xx answer the server's object is stored as a SYNCED row; any
     * other answer stores nothing. A failed connection throws.
     */
    internal suspend fun createSync(
        request: CreateRequestBuilder,
        requestId: String,
        data: SyncableObject,
        processingConstraints: ProcessingConstraints,
        requestTag: ServiceRequestTag?,
        unpackSyncData: ResponseUnpacker?,
    ): SyncableObjectServiceResponse {
        // The request id is passed as the idempotency key, with isAsync false and no previous
        // data.
        val response = send(request.buildRequest(data, requestId, false, previousData = null))
        // Any status outside 200..299 returns with null data and writes nothing, e.g. a 409 gives
        // NetworkResponseReceived(409, null).
        if (response.statusCode() !in SUCCESS) {
            return SyncableObjectServiceResponse.Finished.NetworkResponseReceived(response.statusCode(), null)
        }
        // An unpacker passed to this call takes precedence over the one given to the service.
        val serverData = (unpackSyncData ?: responseUnpacker).unpack(response.body())
        // The row is keyed by the app's clientId, not by the clientId in the server's object.
        localStoreManager.insertFromServerResponse(data.clientId, serverData, now())
        return SyncableObjectServiceResponse.Finished.NetworkResponseReceived(response.statusCode(), serverData)
    }

    /** Stores [data] as PENDING_CREATE and queues its request, in one transaction. */
    internal fun createAsync(
        requestId: String,
        data: SyncableObject,
        requestBody: HttpRequest,
        requestTag: ServiceRequestTag?,
    ): SyncableObjectServiceResponse {
        val database = localStoreManager.database
        // Encoded once, so the row and the queued event hold the same blob.
        val dataBlob = localStoreManager.encode(data)
        localStoreManager.runInTransaction {
            // server_id and version come from the object as given; the row's status is the one the
            // CREATE type maps to.
            database.syncDataQueries.insertLocalData(
                service_name = localStoreManager.serviceName,
                client_id = data.clientId,
                server_id = data.serverId,
                version = data.version,
                data_blob = dataBlob,
                sync_status = PendingSyncRequest.Type.CREATE.pendingSyncStatus,
            )
            // The type is stored by enum name, which is how the queue reads it back. With
            // base_data null, a later rebase passes this create's data through unchanged and uses
            // it as the base of the client's next request. An absent tag is stored as an empty
            // string.
            database.syncPendingEventsQueries.insertPendingEvent(
                service_name = localStoreManager.serviceName,
                client_id = data.clientId,
                data_blob = dataBlob,
                type = PendingSyncRequest.Type.CREATE.name,
                request = Json.encodeToString(HttpRequest.serializer(), requestBody),
                idempotency_key = requestId,
                server_attempt_made = 0,
                conflict_info = null,
                base_data = null,
                request_tag = requestTag?.value ?: "",
            )
        }
        return SyncableObjectServiceResponse.Finished.StoredLocally(data)
    }

    /** The stored objects, emitted again after every change to the store. */
    fun getAllFromLocalStoreAsFlow(includeVoided: Boolean = false): Flow<List<SyncableObject>> =
        AllFromLocalStoreAsFlow(localStoreManager.getAllDataAsFlow(syncStatus = null, includeVoided))

    /** The stored objects with [syncStatus], when given, that match [predicate]. */
    fun getFromLocalStoreAsFlow(
        syncStatus: String? = null,
        includeVoided: Boolean = false,
        predicate: (SyncableObject) -> Boolean,
    ): Flow<List<SyncableObject>> = FilteredFromLocalStoreAsFlow(
        FromLocalStoreAsFlow(localStoreManager.getAllDataAsFlow(syncStatus, includeVoided)),
        predicate,
    )

    /**
     * Sends the queued requests in queue order, once online. Entries left in CONFLICT whose
     * requests no longer carry a conflict are repaired first. A client whose requests carry a
     * conflict is skipped, and so are a client's later requests once one is not accepted.
     */
    suspend fun syncUpPendingRequests() {
        // Offline, nothing happens: no repair and no upload.
        if (!connectivityChecker.isOnline()) return
        // Runs before the queue is read, so a conflict that the repair saves is seen by the skip
        // set below.
        repairOrphanedConflicts()
        val pendingRequests = pendingRequestQueueManager.getAllPendingRequests()
        // Every client with any request that carries conflict info is left out of this pass
        // entirely.
        val skippedClients = pendingRequests.filter { it.conflictInfo != null }.mapTo(HashSet()) { it.clientId }
        for (pendingRequest in pendingRequests) {
            if (pendingRequest.clientId in skippedClients) continue
            // Once a request fails or conflicts, the client's later requests wait for the next
            // pass; other clients go on. E.g. client A has requests 1, 2, 3 and 1 gets a 500: 2
            // and 3 are skipped. A connection failure throws out of the loop.
            if (!upload(pendingRequest)) skippedClients += pendingRequest.clientId
        }
    }

    /**
     * Sends [request], once online, and takes the objects that [unpackSyncData] reads out of a 2xx
     * answer into the local store.
     */
    suspend fun syncDownFromServer(request: HttpRequest, unpackSyncData: (responseBody: String) -> List<SyncableObject>) {
        // Offline or non-2xx answers leave the store untouched.
        if (!connectivityChecker.isOnline()) return
        val response = send(request)
        if (response.statusCode() !in SUCCESS) return
        // All objects from one answer are stored in a single transaction with one timestamp.
        localStoreManager.storeSyncDownData(unpackSyncData(response.body()), now(), rebaseHandler)
    }

    private fun repairOrphanedConflicts() {
        val queries = localStoreManager.database.syncDataQueries
        // Every CONFLICT row of the service is checked.
        for (row in queries.getDataBySyncStatus(localStoreManager.serviceName, "CONFLICT", LocalStoreManager.NO_LIMIT).executeAsList()) {
            val pendingRequests = pendingRequestQueueManager.getPendingRequests(row.client_id)
            // A row with a request that still carries a conflict stays in CONFLICT.
            if (pendingRequests.any { it.conflictInfo != null }) continue
            val entry = localStoreManager.mapRowToEntry(
                row.data_blob, row.sync_status, row.last_synced_timestamp, row.client_id, row.last_synced_server_data,
            )
            // The row was just read, so exactly one server id row is expected; executeAsOne throws
            // otherwise.
            val serverId = queries.getServerIdByServiceAndClientId(localStoreManager.serviceName, row.client_id)
                .executeAsOne().server_id
            val result = localStoreManager.repairOrphanedConflictStatus(entry, pendingRequests, serverId, rebaseHandler)
            // A fresh conflict is put on its request, so the skip set in `syncUpPendingRequests`
            // keeps the client out.
            if (result is ResolveConflictResult.RebaseConflict) localStoreManager.saveConflictInfo(result.conflict)
        }
    }

    /**
     * Sends one queued request. Returns whether the server accepted it and the client's remaining
     * requests were rebased onto the server's object without a conflict.
     */
    private suspend fun upload(pendingRequest: PendingSyncRequest<SyncableObject>): Boolean {
        // Marked before sending, so a failed or throwing send still leaves server_attempt_made
        // set.
        localStoreManager.database.syncPendingEventsQueries.markAsAttempted(pendingRequest.pendingRequestId)
        val response = send(pendingRequest.request)
        if (response.statusCode() !in SUCCESS) return false
        // Queued uploads always use the service's unpacker.
        val serverData = responseUnpacker.unpack(response.body())
        val timestamp = now()
        // Clearing the sent request, rebasing the rest and writing the row happen in one
        // transaction. On a conflict the sent request is still cleared, since the server took it.
        return localStoreManager.runInTransaction {
            val clearResult = pendingRequestQueueManager.clearRequest(pendingRequest)
            val rebase = pendingRequestQueueManager.rebaseDataForRemainingPendingRequests(
                pendingRequest.clientId,
                serverData,
                rebaseHandler,
            )
            val callback = PendingUploadRebaseCallback(localStoreManager, pendingRequest, serverData, timestamp, clearResult)
            // With nothing left the row takes the server's object; after a rebase it takes the
            // rebased data of the client's last queued request.
            when (rebase) {
                is PendingRequestQueueManager.RebasePendingRequestsResult.NoPendingRequestRemaining -> callback(serverData)
                is PendingRequestQueueManager.RebasePendingRequestsResult.RebasedRemainingPendingRequests ->
                    callback(rebase.rebasedLatestData)
                is PendingRequestQueueManager.RebasePendingRequestsResult.AbortedRebaseToConflicts ->
                    localStoreManager.markRebaseConflict(pendingRequest.clientId, serverData, timestamp, rebase.conflict)
            }
            // False on a conflict, so the caller skips the client's later requests.
            rebase !is PendingRequestQueueManager.RebasePendingRequestsResult.AbortedRebaseToConflicts
        }
    }

    private suspend fun send(request: HttpRequest): HttpResponse<String> {
        // A null body sends none; every request is labelled as JSON whatever its method.
        val body = request.requestBody?.let { JavaHttpRequest.BodyPublishers.ofString(it) }
            ?: JavaHttpRequest.BodyPublishers.noBody()
        val httpRequest = JavaHttpRequest.newBuilder(URI.create(request.endpointUrl))
            .header("Content-Type", "application/json")
            .method(request.method, body)
            .build()
        // Awaiting the async send suspends instead of blocking the thread; a connection failure is
        // thrown here.
        return httpClient.sendAsync(httpRequest, HttpResponse.BodyHandlers.ofString()).await()
    }

    /**
     * ISO-8601 text in UTC, e.g. 2000-01-01T00:00:00Z.
     */
    private fun now(): String = Instant.now().toString()

    private companion object {
        // Inclusive range: 204 counts as success, 300 does not.
        val SUCCESS = 200..299
    }
}
