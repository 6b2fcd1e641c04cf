/*
 * Converts objects to and from JSON with the default Json of kotlinx.serialization, always through
 * the one serializer given at construction.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.SyncableObject
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Turns the service's objects into JSON text and back, with the serializer of the app's type.
 */
@Suppress("UNCHECKED_CAST")
internal class SyncableObjectCodec(
    serializer: KSerializer<out SyncableObject>,
) {
    /**
     * The cast lets any SyncableObject be passed in, but only objects of the serializer's own type
     * can actually be encoded.
     */
    private val serializer = serializer as KSerializer<SyncableObject>

    fun encodeToString(data: SyncableObject): String = Json.encodeToString(serializer, data)

    fun decodeFromString(text: String): SyncableObject = Json.decodeFromString(serializer, text)
}
