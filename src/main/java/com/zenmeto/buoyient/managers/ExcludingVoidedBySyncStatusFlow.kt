/*
 * Adapts a flow of GetDataBySyncStatusExcludingVoided row lists into entry lists, using the same
 * per-row mapping as the other wrappers in this package.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.db.GetDataBySyncStatusExcludingVoided
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ExcludingVoidedBySyncStatusFlow(
    private val upstream: Flow<List<GetDataBySyncStatusExcludingVoided>>,
    private val manager: LocalStoreManager,
) : Flow<List<Any>> {
    override suspend fun collect(collector: FlowCollector<List<Any>>) {
        // Each collect call wraps the caller's collector anew, and no mapping runs before
        // collection.
        upstream.collect(ExcludingVoidedBySyncStatusFlowCollector(collector, manager))
    }
}
