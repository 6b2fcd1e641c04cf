package com.zenmeto.buoyient

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow] used by [SyncableObjectService.getFromLocalStoreAsFlow] that applies the caller's predicate
 * to each list emitted by the upstream flow.
 */
internal class FilteredFromLocalStoreAsFlow(
    private val upstream: Flow<List<SyncableObject>>,
    private val predicate: (SyncableObject) -> Boolean,
) : Flow<List<SyncableObject>> {

    override suspend fun collect(collector: FlowCollector<List<SyncableObject>>) {
        // The same predicate serves every collection, while each collect gets a fresh collector
        // around its own downstream.
        upstream.collect(FilteredFromLocalStoreCollector(downstream = collector, predicate = predicate))
    }
}
