/*
 * Holds the updateLocalData arguments and binds them by position when invoked with a prepared
 * statement.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

/** Binds the parameters of the updateLocalData statement. */
private class UpdateLocalDataBinder(
    val version: String?,
    val data_blob: String,
    val sync_status: String,
    val service_name: String,
    val client_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * Indices are zero-based and follow the statement's placeholder order, so service_name and
   * client_id fill the last two slots.
   */
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(0, version)
    statement.bindString(1, data_blob)
    statement.bindString(2, sync_status)
    statement.bindString(3, service_name)
    statement.bindString(4, client_id)
  }
}
