package com.zenmeto.buoyient

import com.zenmeto.buoyient.datatypes.CreateRequestBuilder
import com.zenmeto.buoyient.datatypes.ResponseUnpacker
import com.zenmeto.buoyient.datatypes.SyncableObjectServiceResponse
import com.zenmeto.buoyient.utils.IdGenerator

/**
 * Generates an idempotency key and runs the create synchronously when the
 * constraints require online processing or the device is online (and offline
 * processing isn't forced); otherwise queues it through [createAsync] with a
 * request built by [CreateRequestBuilder.buildRequest].
 */
internal suspend fun SyncableObjectService.createWithConstraints(
    processingConstraints: SyncableObjectService.ProcessingConstraints,
    request: CreateRequestBuilder,
    data: SyncableObject,
    requestTag: ServiceRequestTag?,
    unpackSyncData: ResponseUnpacker?,
): SyncableObjectServiceResponse {
    // The same requestId is used by both branches, so the create carries one key whichever path
    // runs.
    val requestId = IdGenerator.generateId()
    // OnlineOnly runs synchronously even without connectivity, OfflineOnly always queues even when
    // online, and any other constraint follows isOnline().
    val shouldExecuteSynchronously =
        processingConstraints is SyncableObjectService.ProcessingConstraints.OnlineOnly ||
            (connectivityChecker.isOnline() &&
                processingConstraints !is SyncableObjectService.ProcessingConstraints.OfflineOnly)

    return if (shouldExecuteSynchronously) {
        createSync(request, requestId, data, processingConstraints, requestTag, unpackSyncData)
    } else {
        createAsync(
            requestId = requestId,
            data = data,
            requestBody = request.buildRequest(data, requestId, true, previousData = null),
            requestTag = requestTag,
        )
    }
}
