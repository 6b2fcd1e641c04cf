/*
 * Runs a Note service against a local HTTP server and an in-memory SQLite database in four
 * numbered steps, printing the store after each. The checker lambda reads the local `online`
 * variable on every call, so setting it is how the steps switch between sending at once and
 * queuing. `create` waits on the service's state flow for its first Result. `printNotes` joins the
 * stored objects with the sync_status read straight from sync_data. `send` reaches the server
 * without the library, to read its data and to change a note behind the service's back before
 * syncing down.
 */
package com.zenmeto.buoyient.example

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.zenmeto.buoyient.SyncableObject
import com.zenmeto.buoyient.SyncableObjectService
import com.zenmeto.buoyient.datatypes.CreateRequestBuilder
import com.zenmeto.buoyient.datatypes.HttpRequest
import com.zenmeto.buoyient.datatypes.ResponseUnpacker
import com.zenmeto.buoyient.datatypes.SyncableObjectServiceRequestState
import com.zenmeto.buoyient.db.SyncDatabase
import com.zenmeto.buoyient.stubs.StandInServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpResponse
import java.net.http.HttpRequest as JavaHttpRequest

/** The example app's object. */
@Serializable
data class Note(
    override val clientId: String,
    val title: String,
    override val serverId: String? = null,
    override val version: String? = null,
) : SyncableObject

/**
 * Runs the library against the stand-in server: a create online and one offline, the queue sent
 * once back online, then a change made on the server taken in.
 */
fun main() = runBlocking {
    val server = StandInServer().start()
    // The database exists only as long as this driver is open, and the schema has to be created on
    // it before SyncDatabase issues any query.
    val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)
    SyncDatabase.Schema.create(driver)
    val database = SyncDatabase(driver)
    // The lambda passed as connectivityChecker captures this variable rather than its value, so
    // the assignments in steps 2 and 3 change what the next check answers.
    var online = true
    val service = SyncableObjectService(
        serviceName = "notes",
        database = database,
        serializer = Note.serializer(),
        connectivityChecker = { online },
        responseUnpacker = ResponseUnpacker { Json.decodeFromString(Note.serializer(), it) },
    )
    // The key, async flag and previous data are ignored: every create is a POST of the note's JSON
    // to the collection URL. The cast holds because this builder only ever gets Notes here.
    val createNote = CreateRequestBuilder { data, _, _, _ ->
        HttpRequest("POST", server.collectionUrl, Json.encodeToString(Note.serializer(), data as Note))
    }

    suspend fun printNotes() {
        // A limit of -1 reads every row, voided ones included, and the map pairs each client_id
        // with its sync_status for the print below.
        val statuses = database.syncDataQueries.getAllData("notes", -1).executeAsList()
            .associate { it.client_id to it.sync_status }
        // `first()` takes the current list once instead of collecting every later emission.
        service.getAllFromLocalStoreAsFlow().first().forEach { println("  stored: $it [${statuses[it.clientId]}]") }
    }

    suspend fun create(note: Note) {
        // The flow starts at Loading, so this suspends until the state turns into a Result.
        val result = service.create(note, createNote).first { it is SyncableObjectServiceRequestState.Result }
        println("  result: ${(result as SyncableObjectServiceRequestState.Result).response}")
    }

    println("1. Create a note online")
    create(Note("note-1", "Buy milk"))
    printNotes()

    println("2. Create a note offline")
    // From here the checker answers false, so note-2 goes to the queue instead of the server.
    online = false
    create(Note("note-2", "Call the bank"))
    printNotes()

    println("3. Back online, sync up the queue")
    online = true
    // This returns at once while the checker says offline, so `online` must be true before the
    // call.
    service.syncUpPendingRequests()
    printNotes()
    println("  server holds: ${send("GET", server.collectionUrl)}")

    println("4. The server changes note-1, then sync down")
    // The server's list supplies note-1's serverId, which the PUT URL needs.
    val onServer = Json.decodeFromString(ListSerializer(Note.serializer()), send("GET", server.collectionUrl))
    val changed = onServer.first { it.clientId == "note-1" }.copy(title = "Buy oat milk")
    println("  server answered: ${send("PUT", "${server.collectionUrl}/${changed.serverId}", Json.encodeToString(Note.serializer(), changed))}")
    // note-1 has no queued request left, so its row is overwritten with the server's changed
    // object and marked SYNCED.
    service.syncDownFromServer(HttpRequest("GET", server.collectionUrl, null)) {
        Json.decodeFromString(ListSerializer(Note.serializer()), it)
    }
    printNotes()
    println("  queued requests: ${database.syncPendingEventsQueries.getPendingRequestCount().executeAsOne()}")

    // The driver is closed last, which drops the in-memory database.
    server.stop()
    driver.close()
}

/**
 * Builds a new HttpClient on each call and returns the body whatever the status code; a null body
 * sends none.
 */
private fun send(method: String, url: String, body: String? = null): String {
    val publisher = body?.let { JavaHttpRequest.BodyPublishers.ofString(it) } ?: JavaHttpRequest.BodyPublishers.noBody()
    val request = JavaHttpRequest.newBuilder(URI.create(url)).method(method, publisher).build()
    return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
}
