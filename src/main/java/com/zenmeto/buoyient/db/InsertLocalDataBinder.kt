/*
 * Binds six values to a prepared insert statement in slots 0 to 5. serverId is the only nullable
 * one, so a row can be bound without a server id.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class InsertLocalDataBinder(
  private val serviceName: String,
  private val clientId: String,
  private val serverId: String?,
  private val version: String,
  private val dataBlob: String,
  private val syncStatus: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(0, serviceName)
    statement.bindString(1, clientId)
    // serverId sits between clientId and version, at slot 2.
    statement.bindString(2, serverId)
    statement.bindString(3, version)
    statement.bindString(4, dataBlob)
    statement.bindString(5, syncStatus)
  }
}
