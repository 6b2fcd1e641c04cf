/*
 * A fun interface, so a decoding lambda can be passed.
 */
package com.zenmeto.buoyient.datatypes

import com.zenmeto.buoyient.SyncableObject

/**
 * Reads the server's object out of the body of a successful answer.
 */
fun interface ResponseUnpacker {
    fun unpack(responseBody: String): SyncableObject
}
