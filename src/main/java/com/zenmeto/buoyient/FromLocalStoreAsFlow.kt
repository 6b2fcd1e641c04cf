package com.zenmeto.buoyient

import com.zenmeto.buoyient.managers.LocalStoreManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow] used by [SyncableObjectService.getFromLocalStoreAsFlow] that maps each upstream list of
 * [LocalStoreManager.LocalStoreEntry] to a list of [SyncableObject]s.
 */
internal class FromLocalStoreAsFlow(
    private val upstream: Flow<List<LocalStoreManager.LocalStoreEntry<*>>>,
) : Flow<List<SyncableObject>> {

    override suspend fun collect(collector: FlowCollector<List<SyncableObject>>) {
        // Each collect wraps its own collector, so collections map entries independently and this
        // flow keeps no state.
        upstream.collect(FromLocalStoreCollector(collector))
    }
}
