/*
 * Binds a sync status to slot 0 and the serviceName and clientId pair to slots 1 and 2 of a
 * prepared statement.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class MarkVoidedBinder(
  private val syncStatus: String,
  private val serviceName: String,
  private val clientId: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(0, syncStatus)
    statement.bindString(1, serviceName)
    statement.bindString(2, clientId)
  }
}
