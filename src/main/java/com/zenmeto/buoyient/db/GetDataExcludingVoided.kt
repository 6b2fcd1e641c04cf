/*
 * Five-field immutable value holder whose equality and hashing come from all five fields.
 */
package com.zenmeto.buoyient.db

data class GetDataExcludingVoided(
    val data_blob: String,
    val sync_status: String,
    val last_synced_timestamp: String?,
    val client_id: String,
    val last_synced_server_data: String?,
)
