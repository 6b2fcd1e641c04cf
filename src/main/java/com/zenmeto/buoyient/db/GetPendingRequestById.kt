/*
 * Immutable ten-field value holder in which only conflict_info and base_data may be null.
 */
package com.zenmeto.buoyient.db

data class GetPendingRequestById(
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
