/*
 * A fun interface, so a lambda such as { online } satisfies it.
 */
package com.zenmeto.buoyient.utils

/**
 * Tells the service whether the device can reach the server; the app hands one in.
 */
fun interface ConnectivityChecker {
    fun isOnline(): Boolean
}
