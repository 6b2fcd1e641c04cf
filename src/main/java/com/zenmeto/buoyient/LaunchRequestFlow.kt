package com.zenmeto.buoyient

import com.zenmeto.buoyient.datatypes.SyncableObjectServiceRequestState
import com.zenmeto.buoyient.datatypes.SyncableObjectServiceResponse
import com.zenmeto.buoyient.utils.BuoyientLog

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Invokes [block], maps any [Exception] to a
 * [SyncableObjectServiceResponse.Failed.LocalStoreFailed] response, and emits
 * the outcome as a [SyncableObjectServiceRequestState.Result] into [flow].
 */
internal suspend fun launchRequestFlow(
    block: suspend () -> SyncableObjectServiceResponse,
    flow: MutableStateFlow<SyncableObjectServiceRequestState>,
) {
    val result = try {
        block()
    } catch (e: Exception) {
        BuoyientLog.e("SyncableObjectService", "Request flow failed: ${e.message}")
        // Every Exception, whatever its source, is reported as LocalStoreFailed, with the original
        // kept as cause.
        SyncableObjectServiceResponse.Failed.LocalStoreFailed(cause = e)
    }
    // Reached only when block returns or throws an Exception; any other Throwable propagates and
    // leaves flow unchanged.
    flow.value = SyncableObjectServiceRequestState.Result(result)
}
