/*
 * Adapts a flow of GetDataExcludingVoided row lists into a flow of entry lists mapped by
 * LocalStoreManager.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.db.GetDataExcludingVoided
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ExcludingVoidedFlow(
    private val upstream: Flow<List<GetDataExcludingVoided>>,
    private val manager: LocalStoreManager,
) : Flow<List<Any>> {
    override suspend fun collect(collector: FlowCollector<List<Any>>) {
        // Collection is lazy, and each call wraps the caller's collector in a new mapping
        // collector.
        upstream.collect(ExcludingVoidedFlowCollector(collector, manager))
    }
}
