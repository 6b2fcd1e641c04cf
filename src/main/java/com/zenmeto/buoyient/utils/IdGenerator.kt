/*
 * Each key is a random version-4 UUID string, so repeats are practically impossible.
 */
package com.zenmeto.buoyient.utils

import java.util.UUID

/** Makes the idempotency keys of requests. */
internal object IdGenerator {
    fun generateId(): String = UUID.randomUUID().toString()
}
