package com.zenmeto.buoyient.db

/**
 * Row type carrying the raw data blob, sync status, and timestamps.
 */
data class GetAllData(
    val data_blob: String,
    val sync_status: String,
    val last_synced_timestamp: String?,
    val client_id: String,
    val last_synced_server_data: String?,
)
