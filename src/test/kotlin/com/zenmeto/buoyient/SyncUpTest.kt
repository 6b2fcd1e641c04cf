/*
 * Checks syncUpPendingRequests: once the checker says online, queued requests are sent, answered
 * ones are cleared and their rows marked SYNCED, and refused or conflicted ones stay queued.
 */
package com.zenmeto.buoyient

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SyncUpTest : ServiceTest() {
    @Test
    fun `queued creates are uploaded once online, and only once`() {
        online = false
        create(Note("a", "first"))
        create(Note("b", "second"))
        online = true

        runBlocking { service.syncUpPendingRequests() }

        assertEquals(listOf("SYNCED", "SYNCED"), rows().map { it.sync_status })
        // The server numbers POSTs in the order they arrive, so the two ids are compared as a set.
        assertEquals(setOf("srv-1", "srv-2"), setOf(serverId("a"), serverId("b")))
        assertEquals(setOf("1"), rows().map { fromJson(it.data_blob).version }.toSet())
        assertTrue(queue().isEmpty())
        assertEquals(setOf("a", "b"), serverNotes().map { it.clientId }.toSet())
        // A second run over an empty queue must send nothing more.
        val sent = server.requestCount.get()
        runBlocking { service.syncUpPendingRequests() }
        assertEquals(sent, server.requestCount.get())
    }

    @Test
    fun `a refused request stays queued, a conflicted one is not sent, and other clients' requests are`() {
        online = false
        // The server does not know this path, so a's POST will get a 404.
        create(Note("a", "first"), url = "${server.collectionUrl}/missing")
        create(Note("b", "second"))
        create(Note("c", "third"))
        // Recording conflict info on c's entry keeps the sync from sending it.
        database.syncPendingEventsQueries.saveConflictInfo("{}", queue().single { it.client_id == "c" }.pending_request_id)
        online = true

        runBlocking { service.syncUpPendingRequests() }

        assertEquals("PENDING_CREATE", row("a").sync_status)
        assertEquals(listOf("a", "c"), queue().map { it.client_id })
        // a was sent and refused, so its entry is marked as attempted; c was never sent.
        assertEquals(listOf(1L, 0L), queue().map { it.server_attempt_made })
        assertEquals("SYNCED", row("b").sync_status)
        assertEquals(listOf("b"), serverNotes().map { it.clientId })
    }

    @Test
    fun `offline, nothing is sent`() {
        online = false
        create(Note("a", "first"))

        runBlocking { service.syncUpPendingRequests() }

        assertEquals(0, server.requestCount.get())
        assertEquals("PENDING_CREATE", row("a").sync_status)
        assertEquals(1, queue().size)
    }

    @Test
    fun `an entry left in conflict after the app resolved it is repaired, then uploaded`() {
        create(Note("a", "first"))
        create(Note("b", "second"))
        for (clientId in listOf("a", "b")) {
            val synced = fromJson(row(clientId).data_blob)
            // b's update goes to an id the server does not know, so only its repair shows.
            val base = if (clientId == "a") synced else synced.copy(serverId = "unknown")
            queueUpdate(base, synced.copy(title = "resolved"))
            // Leaves the row in CONFLICT with the synced note as its last server copy while its
            // queued request holds no conflict info, as after the app resolved the conflict.
            database.syncDataQueries.markConflictAfterRebase("CONFLICT", synced.serverId, toJson(synced), null, "notes", clientId)
        }

        runBlocking { service.syncUpPendingRequests() }

        assertEquals("SYNCED", row("a").sync_status)
        // a's PUT raised its server version from 1 to 2.
        assertEquals(Note("a", "resolved", serverId = "srv-1", version = "2"), fromJson(row("a").data_blob))
        assertEquals(listOf("resolved", "second"), serverNotes().map { it.title })
        // b's row is repaired back to pending, and its refused PUT stays queued.
        assertEquals("PENDING_UPDATE", row("b").sync_status)
        assertEquals(listOf("b"), queue().map { it.client_id })
    }
}
