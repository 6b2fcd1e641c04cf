/*
 * Same ten fields and nullability as GetPendingRequestById, but as separate data classes,
 * instances of the two never compare equal.
 */
package com.zenmeto.buoyient.db

data class GetPendingRequestsByClientId(
    val pending_request_id: Long,
    val client_id: String,
    val type: String,
    val idempotency_key: String,
    val request: String,
    val server_attempt_made: Long,
    val data_blob: String,
    val conflict_info: String?,
    val base_data: String?,
    val request_tag: String,
)
