package com.zenmeto.buoyient

import kotlinx.coroutines.flow.FlowCollector

/**
 * [FlowCollector] used by [FilteredFromLocalStoreAsFlow]. Filters each emitted list
 * through the caller-supplied predicate, forwarding only the passing subset to the downstream [FlowCollector].
 */
internal class FilteredFromLocalStoreCollector(
    private val downstream: FlowCollector<List<SyncableObject>>,
    private val predicate: (SyncableObject) -> Boolean,
) : FlowCollector<List<SyncableObject>> {

    override suspend fun emit(value: List<SyncableObject>) {
        // An empty list is still emitted when nothing passes, so observers see matches disappear.
        downstream.emit(value.filter(predicate))
    }
}
