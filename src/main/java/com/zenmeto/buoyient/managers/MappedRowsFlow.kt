package com.zenmeto.buoyient.managers

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps each emitted list of database rows from [upstream] to local store entries.
 */
internal class MappedRowsFlow(
    private val upstream: Flow<Any?>,
    private val manager: LocalStoreManager,
) : Flow<Any?> {
    /**
     * Mapping happens only during collection, once per upstream emission, and every collect
     * subscribes to upstream again.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(
            MappedRowsCollector(
                downstream = collector,
                manager = manager,
            ),
        )
    }
}
