/*
 * Checks that the store's flows emit again after writes, and that they filter by sync status and
 * by predicate.
 */
package com.zenmeto.buoyient

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ObserveTest : ServiceTest() {
    @Test
    fun `the store's objects are emitted again after each create`() = runBlocking {
        // produceIn buffers emissions in a channel, so each receive takes the next list; the first
        // one is the empty store.
        val emissions = service.getAllFromLocalStoreAsFlow().produceIn(this)
        withTimeout(10_000) {
            assertEquals(emptyList<SyncableObject>(), emissions.receive())
            create(Note("a", "first"))
            assertEquals(listOf("a"), emissions.receive().map { it.clientId })
            online = false
            create(Note("b", "second"))
            assertEquals(listOf("a", "b"), emissions.receive().map { it.clientId }.sorted())
        }
        emissions.cancel()
    }

    @Test
    fun `a filtered flow emits only objects with the status that match the predicate`() = runBlocking {
        create(Note("a", "apple"))
        online = false
        create(Note("b", "avocado"))
        create(Note("c", "banana"))

        // a is SYNCED, and c is pending but fails the predicate, so only b matches.
        val matching = service.getFromLocalStoreAsFlow(syncStatus = "PENDING_CREATE") { (it as Note).title.startsWith("a") }
        assertEquals(listOf("b"), withTimeout(10_000) { matching.first() }.map { it.clientId })
    }
}
