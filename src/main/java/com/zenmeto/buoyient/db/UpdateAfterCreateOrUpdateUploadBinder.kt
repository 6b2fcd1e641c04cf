/*
 * Binds eight values to a prepared statement in slots 0 to 7. serverId, the timestamp, dataBlob
 * and lastSyncedServerData may be null, while version, status and the serviceName and clientId
 * pair must be present.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class UpdateAfterCreateOrUpdateUploadBinder(
  private val serverId: String?,
  private val lastSyncedTimestamp: String?,
  private val version: String,
  private val syncStatus: String,
  private val dataBlob: String?,
  private val lastSyncedServerData: String?,
  private val serviceName: String,
  private val clientId: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(0, serverId)
    statement.bindString(1, lastSyncedTimestamp)
    statement.bindString(2, version)
    statement.bindString(3, syncStatus)
    // dataBlob sits at slot 4 here; the WithoutData binder drops it and shifts every later value
    // down one slot.
    statement.bindString(4, dataBlob)
    statement.bindString(5, lastSyncedServerData)
    statement.bindString(6, serviceName)
    statement.bindString(7, clientId)
  }
}
