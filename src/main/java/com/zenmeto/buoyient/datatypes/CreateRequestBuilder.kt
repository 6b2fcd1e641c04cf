/*
 * A single-method interface, so the app can pass a lambda that builds its create request.
 */
package com.zenmeto.buoyient.datatypes

import com.zenmeto.buoyient.SyncableObject

/**
 * Builds the app's create request for [data]. [isAsync] is true when the request is queued to be
 * sent later, and [previousData] is the object it replaces, null for a create.
 */
fun interface CreateRequestBuilder {
    /**
     * The immediate send passes isAsync false and a null previousData.
     */
    fun buildRequest(
        data: SyncableObject,
        idempotencyKey: String,
        isAsync: Boolean,
        previousData: SyncableObject?,
    ): HttpRequest
}
