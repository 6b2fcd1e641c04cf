/*
 * Holds every Sync_data column value except voided and binds them by position when the upsertEntry
 * statement runs.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

/** Binds the parameters of the upsertEntry statement. */
private class UpsertEntryBinder(
    val service_name: String,
    val client_id: String,
    val server_id: String?,
    val version: String?,
    val last_synced_timestamp: String?,
    val data_blob: String,
    val sync_status: String,
    val last_synced_server_data: String?,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * Binding follows the Sync_data property order at indices 0 to 7, and server_id, version,
   * last_synced_timestamp and last_synced_server_data may bind null.
   */
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(0, service_name)
    statement.bindString(1, client_id)
    statement.bindString(2, server_id)
    statement.bindString(3, version)
    statement.bindString(4, last_synced_timestamp)
    statement.bindString(5, data_blob)
    statement.bindString(6, sync_status)
    statement.bindString(7, last_synced_server_data)
  }
}
