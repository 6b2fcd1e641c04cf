/*
 * Gives every service test a new in-memory SQLite store, a running StandInServer and a service
 * whose connectivity checker reads the mutable online flag. Helpers run create through to its
 * final result, read rows and queue entries with the generated queries, write a queued UPDATE
 * directly and send plain HTTP to the server without going through the service.
 */
package com.zenmeto.buoyient

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.zenmeto.buoyient.datatypes.CreateRequestBuilder
import com.zenmeto.buoyient.datatypes.HttpRequest
import com.zenmeto.buoyient.datatypes.ResponseUnpacker
import com.zenmeto.buoyient.datatypes.SyncableObjectServiceRequestState
import com.zenmeto.buoyient.datatypes.SyncableObjectServiceResponse
import com.zenmeto.buoyient.db.SyncDatabase
import com.zenmeto.buoyient.stubs.StandInServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.AfterEach
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpResponse
import java.net.http.HttpRequest as JavaHttpRequest

/** The app's object in the tests. */
@Serializable
data class Note(
    override val clientId: String,
    val title: String,
    val body: String = "",
    override val serverId: String? = null,
    override val version: String? = null,
) : SyncableObject

/**
 * A service named "notes" over a new in-memory store, beside a running stand-in server, with a
 * connectivity checker the test switches through [online].
 */
abstract class ServiceTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty server whose
     * next id is srv-1; stopServer stops it afterwards.
     */
    val server = StandInServer().start()
    /**
     * The checker reads this on every call, so flipping it partway through a test changes what the
     * service sees next.
     */
    var online = true
    /**
     * IN_MEMORY gives each driver a new, empty database, so the schema has to be created before
     * the first query.
     */
    val database: SyncDatabase = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).let { driver ->
        SyncDatabase.Schema.create(driver)
        SyncDatabase(driver)
    }
    val service = SyncableObjectService(
        serviceName = "notes",
        database = database,
        serializer = Note.serializer(),
        connectivityChecker = { online },
        responseUnpacker = ResponseUnpacker { Json.decodeFromString(Note.serializer(), it) },
    )
    /**
     * The builder fills this in call order, and CreateTest compares it with the keys in the queue.
     */
    val keysGiven = mutableListOf<String>()

    @AfterEach
    fun stopServer() = server.stop()

    /**
     * Ignores the last two builder arguments and POSTs the note as JSON to url; a path the server
     * does not know gets a 404.
     */
    fun builder(url: String = server.collectionUrl) = CreateRequestBuilder { data, key, _, _ ->
        keysGiven += key
        HttpRequest("POST", url, toJson(data as Note))
    }

    fun create(
        note: Note,
        constraints: SyncableObjectService.ProcessingConstraints = SyncableObjectService.ProcessingConstraints.OnlineOrQueued,
        url: String = server.collectionUrl,
        tag: ServiceRequestTag? = null,
    ): SyncableObjectServiceResponse = runBlocking {
        // Skips the intermediate states and returns the response of the first Result; first stops
        // collecting the flow after that.
        val state = service.create(note, builder(url), constraints, tag).first { it is SyncableObjectServiceRequestState.Result }
        (state as SyncableObjectServiceRequestState.Result).response
    }

    fun rows() = database.syncDataQueries.getAllData("notes", -1).executeAsList()

    fun row(clientId: String) = rows().single { it.client_id == clientId }

    fun serverId(clientId: String) =
        database.syncDataQueries.getServerIdByServiceAndClientId("notes", clientId).executeAsOne().server_id

    fun queue() = database.syncPendingEventsQueries.getAllPendingRequests("notes").executeAsList()

    fun serverNotes(): List<Note> = Json.decodeFromString(ListSerializer(Note.serializer()), http("GET", server.collectionUrl))

    /** Stores [local] as an edit of [base], with its PUT queued as an UPDATE. */
    fun queueUpdate(base: Note, local: Note) {
        // Writes the row and the queue entry directly, bypassing the service; base is stored as
        // the entry's base data and supplies the PUT's serverId, so tests can set up a rebase or a
        // refused PUT.
        database.syncDataQueries.updateLocalData(local.version, toJson(local), "PENDING_UPDATE", "notes", local.clientId)
        database.syncPendingEventsQueries.insertPendingEvent(
            "notes", local.clientId, toJson(local), "UPDATE",
            Json.encodeToString(HttpRequest.serializer(), HttpRequest("PUT", "${server.collectionUrl}/${base.serverId}", toJson(local))),
            "update-key", 0, null, toJson(base), "",
        )
    }

    fun http(method: String, url: String, body: String? = null): String {
        // A call with no body sends noBody(), which suits GET.
        val publisher = body?.let { JavaHttpRequest.BodyPublishers.ofString(it) } ?: JavaHttpRequest.BodyPublishers.noBody()
        val request = JavaHttpRequest.newBuilder(URI.create(url)).method(method, publisher).build()
        // Returns the body text whatever the status, so a 404 from the server yields an empty
        // string.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
    }

    fun toJson(note: Note) = Json.encodeToString(Note.serializer(), note)

    fun fromJson(text: String) = Json.decodeFromString(Note.serializer(), text)
}
