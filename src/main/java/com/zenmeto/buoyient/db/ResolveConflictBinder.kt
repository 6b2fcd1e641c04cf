/*
 * Binds five values in slots 0 to 4: status, data blob, nullable server id, then serviceName and
 * clientId. Only serverId may be null.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class ResolveConflictBinder(
  private val syncStatus: String,
  private val dataBlob: String,
  private val serverId: String?,
  private val serviceName: String,
  private val clientId: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(0, syncStatus)
    statement.bindString(1, dataBlob)
    statement.bindString(2, serverId)
    statement.bindString(3, serviceName)
    statement.bindString(4, clientId)
  }
}
