/*
 * Pending-request row holding only its id and service name.
 */
package com.zenmeto.buoyient.db

data class GetAllPendingRequestsGlobally(
    val pending_request_id: Long,
    val service_name: String,
)
