/*
 * One sync_data row; voided is a Long, and the String? fields may hold null.
 */
package com.zenmeto.buoyient.db

data class Sync_data(
  val service_name: String,
  val client_id: String,
  val server_id: String?,
  val version: String?,
  val last_synced_timestamp: String?,
  val data_blob: String,
  val sync_status: String,
  val voided: Long,
  val last_synced_server_data: String?,
)
