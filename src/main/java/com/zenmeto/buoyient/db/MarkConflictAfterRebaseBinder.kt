/*
 * Binds six values for a conflict-marking statement: the new status first, then the nullable
 * server id, server snapshot and timestamp, and finally serviceName and clientId in slots 4 and 5.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class MarkConflictAfterRebaseBinder(
  private val syncStatus: String,
  private val serverId: String?,
  private val lastSyncedServerData: String?,
  private val lastSyncedTimestamp: String?,
  private val serviceName: String,
  private val clientId: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    // The status leads at slot 0, ahead of the identifying pair at the end.
    statement.bindString(0, syncStatus)
    statement.bindString(1, serverId)
    statement.bindString(2, lastSyncedServerData)
    statement.bindString(3, lastSyncedTimestamp)
    statement.bindString(4, serviceName)
    statement.bindString(5, clientId)
  }
}
