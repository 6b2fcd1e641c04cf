/*
 * A subclass must make decodeFromStorage give back exactly the text encodeForStorage was given, or
 * stored objects stop parsing.
 */
package com.zenmeto.buoyient.managers

/**
 * Turns an object's JSON text into what the store holds and back. This one stores the text as it
 * is; a subclass may change it on the way in and out, for example to encrypt it.
 */
internal open class StorageCodec {
    open fun encodeForStorage(text: String): String = text

    open fun decodeFromStorage(stored: String): String = stored
}
