/*
 * Loading is one object shared by all requests; Result wraps how the request ended.
 */
package com.zenmeto.buoyient.datatypes

/**
 * The state of a request made through [com.zenmeto.buoyient.SyncableObjectService]: [Loading]
 * until it ends, then its [Result].
 */
sealed class SyncableObjectServiceRequestState {
    object Loading : SyncableObjectServiceRequestState()

    data class Result(val response: SyncableObjectServiceResponse) : SyncableObjectServiceRequestState()
}
