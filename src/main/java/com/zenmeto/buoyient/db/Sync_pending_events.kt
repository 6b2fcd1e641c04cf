/*
 * Holds one row of sync_pending_events, one field per column in table order; only conflict_info
 * and base_data are nullable, matching their columns.
 */
package com.zenmeto.buoyient.db

public data class Sync_pending_events(
  public val pending_request_id: Long,
  public val service_name: String,
  public val client_id: String,
  public val type: String,
  public val idempotency_key: String,
  public val request: String,
  public val server_attempt_made: Long,
  public val data_blob: String,
  public val conflict_info: String?,
  public val queued_at: String,
  public val base_data: String?,
  public val request_tag: String,
)
