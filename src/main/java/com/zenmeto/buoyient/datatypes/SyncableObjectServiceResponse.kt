/*
 * Finished covers both a server answer and local queuing; Failed covers a request that threw. A
 * Finished answer can still be an error: callers check statusCode, as a non-2xx
 * NetworkResponseReceived carries null data.
 */
package com.zenmeto.buoyient.datatypes

import com.zenmeto.buoyient.SyncableObject

/**
 * How a request made through [com.zenmeto.buoyient.SyncableObjectService] ended.
 */
sealed class SyncableObjectServiceResponse {
    sealed class Finished : SyncableObjectServiceResponse() {
        /** The server answered; [data] is its object on a 2xx answer, else null. */
        data class NetworkResponseReceived(
            val statusCode: Int,
            val data: SyncableObject?,
        ) : Finished()

        /** The request was queued to be sent later, and [data] stored locally. */
        data class StoredLocally(val data: SyncableObject) : Finished()
    }

    /**
     * Being sealed, a `when` over the response is exhaustive only once Failed is handled too.
     */
    sealed class Failed : SyncableObjectServiceResponse() {
        /** The request threw; [cause] is what it threw. */
        data class LocalStoreFailed(val cause: Exception) : Failed()
    }
}
