/*
 * Checks what the service's create returns, and what it leaves in the store, the queue and the
 * server, for each processing constraint. Every test calls ServiceTest.create, which waits for the
 * first Result state, and then reads rows, queue entries and the server's list directly.
 */
package com.zenmeto.buoyient

import com.zenmeto.buoyient.datatypes.HttpRequest
import com.zenmeto.buoyient.datatypes.SyncableObjectServiceResponse.Failed
import com.zenmeto.buoyient.datatypes.SyncableObjectServiceResponse.Finished
import com.zenmeto.buoyient.stubs.StandInServer
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CreateTest : ServiceTest() {
    @Test
    fun `a create online stores the server's object as synced`() {
        val response = create(Note("a", "first"))

        // The server gives its first POST srv-1 and version 1, and the test expects the row to
        // hold that answer rather than the note sent.
        val stored = Note("a", "first", serverId = "srv-1", version = "1")
        assertEquals(Finished.NetworkResponseReceived(201, stored), response)
        assertEquals("SYNCED", row("a").sync_status)
        assertEquals(stored, fromJson(row("a").data_blob))
        assertEquals("srv-1", serverId("a"))
        assertEquals(listOf(stored), serverNotes())
        assertTrue(queue().isEmpty())
    }

    @Test
    fun `a create offline, or offline only, is queued and sends nothing`() {
        online = false
        // Offline, the result is StoredLocally with the note exactly as given, so it has no
        // serverId or version yet.
        assertEquals(Finished.StoredLocally(Note("a", "first")), create(Note("a", "first"), tag = ServiceRequestTag("t1")))
        online = true
        // OfflineOnly queues even though online is true at this point.
        create(Note("b", "second"), SyncableObjectService.ProcessingConstraints.OfflineOnly)

        assertEquals(listOf("PENDING_CREATE", "PENDING_CREATE"), rows().map { it.sync_status })
        assertNull(serverId("a"))
        val queued = queue()
        assertEquals(listOf("CREATE", "CREATE"), queued.map { it.type })
        // Each queued entry keeps the key the builder was handed, in the order the builder
        // received them.
        assertEquals(keysGiven, queued.map { it.idempotency_key })
        // With no tag given, the entry stores an empty string.
        assertEquals(listOf("t1", ""), queued.map { it.request_tag })
        val request = Json.decodeFromString(HttpRequest.serializer(), queued[0].request)
        assertEquals(HttpRequest("POST", server.collectionUrl, toJson(Note("a", "first"))), request)
        assertEquals(0, server.requestCount.get())
    }

    @Test
    fun `online only sends even when the checker says offline`() {
        online = false
        // OnlineOnly sends even though the checker answers false.
        create(Note("a", "first"), SyncableObjectService.ProcessingConstraints.OnlineOnly)

        assertEquals("SYNCED", row("a").sync_status)
        assertEquals(1, serverNotes().size)
    }

    @Test
    fun `a duplicate client id or an unreachable server fails, and a non-2xx answer stores nothing`() {
        online = false
        create(Note("a", "first"))
        // A second create with the same client id fails and leaves the first row and its single
        // queued request unchanged.
        assertTrue(create(Note("a", "changed")) is Failed.LocalStoreFailed)
        assertEquals(Note("a", "first"), fromJson(row("a").data_blob))
        assertEquals(1, queue().size)

        online = true
        // A server started and then stopped leaves a URL where nothing listens, so the send cannot
        // connect.
        val stopped = StandInServer().start().also { it.stop() }
        assertTrue(create(Note("b", "second"), url = stopped.collectionUrl) is Failed.LocalStoreFailed)

        // An unknown path gets a 404, and the result carries that status with no object; no row
        // for c is kept.
        assertEquals(Finished.NetworkResponseReceived(404, null), create(Note("c", "third"), url = "${server.collectionUrl}x"))
        assertEquals(listOf("a"), rows().map { it.client_id })
    }
}
