/*
 * Binds eight string arguments to a prepared insert statement in a fixed positional order. Each
 * invocation fills slots 0 through 7 from the constructor values, and none of them may be null.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class InsertFromServerResponseBinder(
  private val serviceName: String,
  private val clientId: String,
  private val serverId: String,
  private val version: String,
  private val lastSyncedTimestamp: String,
  private val dataBlob: String,
  private val syncStatus: String,
  private val lastSyncedServerData: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    // Slot order must match the statement's placeholder order. Because every slot takes a string,
    // swapping two lines still binds and puts each value in the other's column.
    statement.bindString(0, serviceName)
    statement.bindString(1, clientId)
    statement.bindString(2, serverId)
    statement.bindString(3, version)
    statement.bindString(4, lastSyncedTimestamp)
    statement.bindString(5, dataBlob)
    statement.bindString(6, syncStatus)
    statement.bindString(7, lastSyncedServerData)
  }
}
