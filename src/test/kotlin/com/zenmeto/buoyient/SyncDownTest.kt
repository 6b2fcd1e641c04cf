/*
 * Checks syncDownFromServer, which is given a GET of the whole collection and a parser for the
 * list it returns, against the local rows and their queued requests. The tests change the server
 * by direct HTTP calls to imitate edits made by another client.
 */
package com.zenmeto.buoyient

import com.zenmeto.buoyient.datatypes.HttpRequest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SyncDownTest : ServiceTest() {
    private fun syncDown() = runBlocking {
        service.syncDownFromServer(HttpRequest("GET", server.collectionUrl, null)) { body ->
            Json.decodeFromString(ListSerializer(Note.serializer()), body)
        }
    }

    /**
     * The server raises the version by one on each PUT, and the return value is the server's copy.
     */
    private fun putOnServer(note: Note) = fromJson(http("PUT", "${server.collectionUrl}/${note.serverId}", toJson(note)))

    @Test
    fun `an object only on the server is stored as synced`() {
        http("POST", server.collectionUrl, toJson(Note("a", "from elsewhere")))

        syncDown()

        assertEquals("SYNCED", row("a").sync_status)
        // The POST carried no serverId or version, and the server added srv-1 and version 1, which
        // the row keeps.
        assertEquals(Note("a", "from elsewhere", serverId = "srv-1", version = "1"), fromJson(row("a").data_blob))
        assertEquals("srv-1", serverId("a"))
    }

    @Test
    fun `a change on the server replaces a row with no queued request`() {
        create(Note("a", "first"))
        val changed = putOnServer(fromJson(row("a").data_blob).copy(body = "changed"))

        syncDown()

        assertEquals(changed, fromJson(row("a").data_blob))
        // create made version 1, and the PUT made it 2.
        assertEquals("2", changed.version)
        assertEquals("SYNCED", row("a").sync_status)
    }

    @Test
    fun `queued edits are rebased onto the server's change`() {
        create(Note("a", "first"))
        val synced = fromJson(row("a").data_blob)
        queueUpdate(synced, synced.copy(title = "mine"))
        val changed = putOnServer(synced.copy(body = "theirs"))

        syncDown()

        // The title comes from the local edit, and the body and version from the server, because
        // each field changed on one side only.
        val rebased = Note("a", "mine", "theirs", "srv-1", "2")
        assertEquals(rebased, fromJson(row("a").data_blob))
        // The row stays pending because the edit is still queued, and last_synced_server_data
        // becomes the server's new copy.
        assertEquals("PENDING_UPDATE", row("a").sync_status)
        assertEquals(changed, fromJson(row("a").last_synced_server_data!!))
        assertEquals(rebased, fromJson(queue().single().data_blob))
        // The queued request is rewritten as well: its data is the rebased note and its base is
        // the server's change.
        assertEquals(changed, fromJson(queue().single().base_data!!))
    }

    @Test
    fun `queued edits that conflict with the server's change leave the row in conflict`() {
        create(Note("a", "first"))
        val synced = fromJson(row("a").data_blob)
        queueUpdate(synced, synced.copy(title = "mine"))
        // Both sides changed title, so the merge cannot pick one value.
        putOnServer(synced.copy(title = "theirs"))

        syncDown()

        assertEquals("CONFLICT", row("a").sync_status)
        // The local edit is left as it was, and the conflict is recorded on the queued request.
        assertEquals(synced.copy(title = "mine"), fromJson(row("a").data_blob))
        assertNotNull(queue().single().conflict_info)
        assertTrue(database.syncPendingEventsQueries.hasAnyConflicts().executeAsOne())
    }

    @Test
    fun `offline, nothing is sent`() {
        online = false

        syncDown()

        // No request reaches the server, and no row or queue entry appears.
        assertEquals(0, server.requestCount.get())
        assertTrue(rows().isEmpty())
        assertNull(queue().firstOrNull())
    }
}
