package com.zenmeto.buoyient.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * A stand-in for the app's backend, for the tests and the example only; it is not the app's server.
 * It listens on 127.0.0.1 at a free port and keeps the objects of one collection as JSON in
 * memory: POST to the collection stores a new object with a new serverId and version "1", PUT to
 * `<collection>/<serverId>` stores the object with its version one higher, and GET lists all
 * objects as a JSON array. Any other request is answered 404.
 */
class StandInServer(private val collectionPath: String = "/notes") {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val objects = LinkedHashMap<String, JsonObject>()
    private var nextServerId = 1

    /** How many requests have reached the server. */
    val requestCount = AtomicInteger()

    val collectionUrl: String
        get() = "http://127.0.0.1:${server.address.port}$collectionPath"

    fun start(): StandInServer {
        server.createContext("/", ::handle)
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        requestCount.incrementAndGet()
        val body = exchange.requestBody.readBytes().decodeToString()
        val (status, answer) = synchronized(objects) {
            answer(exchange.requestMethod, exchange.requestURI.path, body)
        }
        val bytes = answer.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(method: String, path: String, body: String): Pair<Int, String> = when {
        method == "GET" && path == collectionPath -> 200 to JsonArray(objects.values.toList()).toString()
        method == "POST" && path == collectionPath -> 201 to store("srv-${nextServerId++}", body, 1)
        method == "PUT" && path.startsWith("$collectionPath/") -> {
            val serverId = path.removePrefix("$collectionPath/")
            val stored = objects[serverId]
            if (stored == null) {
                404 to ""
            } else {
                200 to store(serverId, body, stored.getValue("version").jsonPrimitive.content.toInt() + 1)
            }
        }
        else -> 404 to ""
    }

    private fun store(serverId: String, body: String, version: Int): String {
        val fields = Json.parseToJsonElement(body).jsonObject +
            mapOf("serverId" to JsonPrimitive(serverId), "version" to JsonPrimitive(version.toString()))
        objects[serverId] = JsonObject(fields)
        return objects.getValue(serverId).toString()
    }
}
