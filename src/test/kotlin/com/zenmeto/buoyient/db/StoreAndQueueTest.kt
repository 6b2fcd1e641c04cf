/*
 * Runs the generated SQLDelight queries directly, without the service: inserting rows, filtering
 * them by status, voiding them and looking up a serverId in the data table, and ordering,
 * recording conflicts on and removing entries in the pending-events table. Each test gets a new
 * in-memory database.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StoreAndQueueTest {
    private val database = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).let { driver ->
        SyncDatabase.Schema.create(driver)
        SyncDatabase(driver)
    }
    private val data = database.syncDataQueries
    private val events = database.syncPendingEventsQueries

    @Test
    fun `the store writes rows and reads them by status and voided flag`() {
        data.insertLocalData("notes", "a", null, null, "{}", "PENDING_CREATE")
        data.insertLocalData("notes", "b", "srv-1", "1", "{}", "SYNCED")
        // A row of another service, which the queries for notes must not return.
        data.insertLocalData("other", "c", null, null, "{}", "SYNCED")

        assertEquals(listOf("a", "b"), data.getAllData("notes", -1).executeAsList().map { it.client_id })
        assertEquals(listOf("b"), data.getDataBySyncStatus("notes", "SYNCED", -1).executeAsList().map { it.client_id })
        assertEquals("b", data.getData("notes", "b", null).executeAsOne().client_id)
        // After a is voided, the query that excludes voided rows returns only b.
        data.markVoided("PENDING_VOID", "notes", "a")
        assertEquals(listOf("b"), data.getDataExcludingVoided("notes", -1).executeAsList().map { it.client_id })
        assertEquals("srv-1", data.getServerIdByServiceAndClientId("notes", "b").executeAsOne().server_id)
    }

    @Test
    fun `the queue keeps order, records conflicts and clears requests`() {
        // Two entries for the same client; reads return them in insertion order, k1 then k2.
        events.insertPendingEvent("notes", "a", "{}", "CREATE", "{}", "k1", 0, null, null, "")
        events.insertPendingEvent("notes", "a", "{}", "UPDATE", "{}", "k2", 0, null, "{}", "tag")

        val queued = events.getAllPendingRequests("notes").executeAsList()
        assertEquals(listOf("k1", "k2"), queued.map { it.idempotency_key })
        // This count takes no service name, and here it is the two entries above.
        assertEquals(2L, events.getPendingRequestCount().executeAsOne())

        events.saveConflictInfo("{\"conflict\":true}", queued[1].pending_request_id)
        assertTrue(events.hasAnyConflicts().executeAsOne())
        // resolveConflict clears the recorded info, so hasAnyConflicts becomes false again.
        events.resolveConflict("{}", "{}", "{}", queued[1].pending_request_id)
        assertFalse(events.hasAnyConflicts().executeAsOne())

        // Clearing by id removes only that one entry.
        events.clearById(queued[0].pending_request_id)
        assertEquals(listOf("k2"), events.getAllPendingRequests("notes").executeAsList().map { it.idempotency_key })
    }
}
