/*
 * Holds the voidLocalOnly arguments and binds them by position.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

/** Binds the parameters of the voidLocalOnly statement. */
private class VoidLocalOnlyBinder(
    val sync_status: String,
    val data_blob: String,
    val service_name: String,
    val client_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * sync_status and data_blob bind at 0 and 1, then service_name and client_id at 2 and 3, and
   * none of the four is nullable.
   */
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(0, sync_status)
    statement.bindString(1, data_blob)
    statement.bindString(2, service_name)
    statement.bindString(3, client_id)
  }
}
