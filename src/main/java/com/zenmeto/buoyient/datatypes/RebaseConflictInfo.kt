package com.zenmeto.buoyient.datatypes

import kotlinx.serialization.Serializable

/**
 * A queued request whose local edits could not be rebased onto the server's data. Its JSON text is
 * what the request's conflict_info holds. [conflictingFields] is empty when the app's rebase
 * handler refused the rebase.
 */
@Serializable
data class RebaseConflictInfo(
    val pendingRequestId: Long,
    val clientId: String,
    val conflictingFields: List<String>,
)
