/*
 * Holds the upsertFromServerResponse arguments and binds them by position into its prepared
 * statement.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

/** Binds the parameters of the upsertFromServerResponse statement. */
private class UpsertFromServerResponseBinder(
    val last_synced_timestamp: String?,
    val version: String?,
    val sync_status: String,
    val data_blob: String,
    val last_synced_server_data: String?,
    val service_name: String,
    val client_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * The five updated values take indices 0 to 4 and service_name and client_id take 5 and 6, so
   * this order must match the statement's placeholders.
   */
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(0, last_synced_timestamp)
    statement.bindString(1, version)
    statement.bindString(2, sync_status)
    statement.bindString(3, data_blob)
    statement.bindString(4, last_synced_server_data)
    statement.bindString(5, service_name)
    statement.bindString(6, client_id)
  }
}
