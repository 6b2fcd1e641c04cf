package com.zenmeto.buoyient.db

/**
 * Row type of the same shape as [GetAllData].
 */
data class GetDataBySyncStatus(
    val data_blob: String,
    val sync_status: String,
    val last_synced_timestamp: String?,
    val client_id: String,
    val last_synced_server_data: String?,
)
