/*
 * Holds one request waiting in the queue, with the object it carries and the server copy its edits
 * started from; the queue manager returns these in queue order and rewrites data and baseData on a
 * rebase.
 */
package com.zenmeto.buoyient.managers

import com.zenmeto.buoyient.SyncableObject
import com.zenmeto.buoyient.datatypes.HttpRequest

/**
 * One queued request, read from a sync_pending_events row. [data] is the object as the request
 * leaves it, and [baseData] the server's object its edits were made from, null when there was none.
 */
internal data class PendingSyncRequest<T : SyncableObject>(
    val pendingRequestId: Long,
    val clientId: String,
    val type: Type,
    val idempotencyKey: String,
    val request: HttpRequest,
    val serverAttemptMade: Boolean,
    val data: T,
    val conflictInfo: String?,
    val baseData: T?,
    val requestTag: String,
) {
    /** The kind of request, named as in the type column, with the sync status it leaves on its row. */
    enum class Type(val pendingSyncStatus: String) {
        /**
         * The tests expect a row whose remaining entry is a CREATE to read PENDING_CREATE, and
         * SYNCED once nothing is left queued.
         */
        CREATE("PENDING_CREATE"),
        UPDATE("PENDING_UPDATE"),
        VOID("PENDING_VOID"),
    }
}
