/*
 * Adapts a flow of GetAllData row lists into a flow of entry lists mapped by LocalStoreManager.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.db.GetAllData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AllDataFlow(
    private val upstream: Flow<List<GetAllData>>,
    private val manager: LocalStoreManager,
) : Flow<List<Any>> {
    override suspend fun collect(collector: FlowCollector<List<Any>>) {
        // Each call wraps the caller's collector, and no mapping happens until collection starts.
        upstream.collect(AllDataFlowCollector(collector, manager))
    }
}
