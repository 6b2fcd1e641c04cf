/*
 * Five-field immutable value holder; both last_synced fields may be null.
 */
package com.zenmeto.buoyient.db

data class GetDataBySyncStatusExcludingVoided(
    val data_blob: String,
    val sync_status: String,
    val last_synced_timestamp: String?,
    val client_id: String,
    val last_synced_server_data: String?,
)
