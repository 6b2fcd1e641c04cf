/*
 * Checks how the queue manager rebases one client's queued requests onto a new server copy, and
 * which next status it reports when a request is cleared. Every entry is for client a, with the
 * same PUT request and key, so only the type, data and base data vary between tests.
 */
package com.zenmeto.buoyient.managers

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.zenmeto.buoyient.Note
import com.zenmeto.buoyient.SyncableObject
import com.zenmeto.buoyient.datatypes.HttpRequest
import com.zenmeto.buoyient.datatypes.RebaseConflictInfo
import com.zenmeto.buoyient.db.SyncDatabase
import com.zenmeto.buoyient.managers.PendingRequestQueueManager.ClearRequestResult
import com.zenmeto.buoyient.managers.PendingRequestQueueManager.RebasePendingRequestsResult
import com.zenmeto.buoyient.serviceconfigs.SyncableObjectRebaseHandler
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RebaseRulesTest {
    private val database = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).let { driver ->
        SyncDatabase.Schema.create(driver)
        SyncDatabase(driver)
    }
    private val codec = SyncableObjectCodec(Note.serializer())
    /**
     * The base StorageCodec stores text unchanged, so entries that enqueue writes with codec text
     * read back exactly as written.
     */
    private val queue = PendingRequestQueueManager(database, "notes", codec, StorageCodec())
    private val base = Note("a", "title", "body", "srv-1", "1")

    /**
     * Writes an entry without the manager, encoding data and base with the codec the manager reads
     * with; a null base stays null.
     */
    private fun enqueue(type: String, data: Note, baseData: Note?) = database.syncPendingEventsQueries.insertPendingEvent(
        "notes", "a", codec.encodeToString(data), type,
        Json.encodeToString(HttpRequest.serializer(), HttpRequest("PUT", "http://127.0.0.1/notes/srv-1", null)),
        "key", 0, null, baseData?.let(codec::encodeToString), "",
    )

    private fun rebase(newServerData: Note, handler: SyncableObjectRebaseHandler<SyncableObject>? = null) =
        queue.rebaseDataForRemainingPendingRequests("a", newServerData, handler)

    @Test
    fun `a field changed on one side only takes that side's value, through every queued request`() {
        // A chain of two edits: the second starts from the first's result, and both change only
        // title, while the server changed body and version.
        enqueue("UPDATE", base.copy(title = "mine"), base)
        enqueue("UPDATE", base.copy(title = "mine again"), base.copy(title = "mine"))
        val server = base.copy(body = "theirs", version = "2")

        val result = rebase(server)

        // The title comes from the last local edit, and the body and version from the server.
        val expected = Note("a", "mine again", "theirs", "srv-1", "2")
        assertEquals(RebasePendingRequestsResult.RebasedRemainingPendingRequests(expected), result)
        val stored = queue.getPendingRequests("a")
        // Each entry's base moves forward: the first onto the server copy, the second onto the
        // rebased first entry.
        assertEquals(listOf(server, base.copy(title = "mine", body = "theirs", version = "2")), stored.map { it.baseData })
        assertEquals(listOf(base.copy(title = "mine", body = "theirs", version = "2"), expected), stored.map { it.data })
    }

    @Test
    fun `a field changed on both sides is a conflict and nothing is written`() {
        enqueue("UPDATE", base.copy(title = "mine", body = "mine too"), base)
        val before = queue.getPendingRequests("a")

        // The server changed title to theirs while the edit made it mine; body is the same on both
        // sides, so it is no conflict.
        val result = rebase(base.copy(title = "theirs", body = "mine too", version = "2"))

        // The conflict names the entry's id, the client and title alone.
        val conflict = RebaseConflictInfo(before.single().pendingRequestId, "a", listOf("title"))
        assertEquals(RebasePendingRequestsResult.AbortedRebaseToConflicts(conflict), result)
        // Nothing was written, so the entries read back equal to what they were before.
        assertEquals(before, queue.getPendingRequests("a"))
    }

    @Test
    fun `a request with no base keeps its data, and a handler's null is a conflict`() {
        enqueue("CREATE", Note("a", "local"), null)
        // A CREATE with no base has nothing to merge against, so its data comes through unchanged
        // and its base stays null.
        assertEquals(RebasePendingRequestsResult.RebasedRemainingPendingRequests(Note("a", "local")), rebase(base))
        assertEquals(null, queue.getPendingRequests("a").single().baseData)

        enqueue("UPDATE", Note("a", "local edit"), Note("a", "local"))
        val refusing = SyncableObjectRebaseHandler<SyncableObject> { _, _, _ -> null }
        // A handler that returns null produces a conflict, and that conflict names no fields.
        val result = rebase(base, refusing) as RebasePendingRequestsResult.AbortedRebaseToConflicts
        assertEquals(emptyList<String>(), result.conflict.conflictingFields)
    }

    @Test
    fun `clearing a request leaves the status of the next one, or synced`() {
        enqueue("CREATE", base, null)
        enqueue("UPDATE", base.copy(title = "mine"), base)
        // The first entry has a null base, and the second's base is base.
        val (create, update) = queue.getPendingRequests("a")

        // Clearing the CREATE reports the status of the UPDATE still queued, and clearing that
        // last entry reports SYNCED.
        assertEquals(ClearRequestResult.Cleared<Note>("PENDING_UPDATE"), queue.clearRequest(create))
        assertEquals(ClearRequestResult.Cleared<Note>("SYNCED"), queue.clearRequest(update))
        assertEquals(emptyList<Any>(), queue.getPendingRequests("a"))
    }
}
