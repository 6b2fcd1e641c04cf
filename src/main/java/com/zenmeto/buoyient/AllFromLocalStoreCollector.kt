package com.zenmeto.buoyient

import com.zenmeto.buoyient.managers.LocalStoreManager

import kotlinx.coroutines.flow.FlowCollector

/**
 * [FlowCollector] used by [AllFromLocalStoreAsFlow]. Maps every emitted entry to its
 * [LocalStoreManager.LocalStoreEntry.data] and forwards the resulting list downstream.
 */
internal class AllFromLocalStoreCollector(
    private val downstream: FlowCollector<List<SyncableObject>>,
) : FlowCollector<List<LocalStoreManager.LocalStoreEntry<*>>> {

    override suspend fun emit(value: List<LocalStoreManager.LocalStoreEntry<*>>) {
        // The cast throws ClassCastException for any entry whose data is not a SyncableObject; an
        // empty list is forwarded as empty.
        downstream.emit(value.map { entry -> entry.data as SyncableObject })
    }
}
