/*
 * Adapts a flow of GetDataBySyncStatus row lists into a flow of entry lists, mapping rows the same
 * way as AllDataFlow.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.db.GetDataBySyncStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BySyncStatusFlow(
    private val upstream: Flow<List<GetDataBySyncStatus>>,
    private val manager: LocalStoreManager,
) : Flow<List<Any>> {
    override suspend fun collect(collector: FlowCollector<List<Any>>) {
        // Mapping starts only when a caller collects, and each call gets its own collector.
        upstream.collect(BySyncStatusFlowCollector(collector, manager))
    }
}
