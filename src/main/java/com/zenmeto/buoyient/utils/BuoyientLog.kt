/*
 * Each error becomes one standard-error line, such as "E/Sync: failed".
 */
package com.zenmeto.buoyient.utils

/** The library's log, written to standard error. */
internal object BuoyientLog {
    fun e(tag: String, message: String) {
        System.err.println("E/$tag: $message")
    }
}
