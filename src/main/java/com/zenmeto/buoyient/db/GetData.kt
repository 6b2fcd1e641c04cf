/*
 * Row of a client's blob and sync status; the sync timestamp and server data may be null.
 */
package com.zenmeto.buoyient.db

data class GetData(
    val last_synced_server_data: String?,
    val sync_status: String,
    val last_synced_timestamp: String?,
    val client_id: String,
    val data_blob: String,
)
