/*
 * Binds seven values in slots 0 to 6, following the eight-slot upload binder's sequence minus
 * dataBlob. As a result, lastSyncedServerData moves to slot 4 and serviceName and clientId to
 * slots 5 and 6.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class UpdateAfterCreateOrUpdateUploadWithoutDataBinder(
  private val serverId: String?,
  private val lastSyncedTimestamp: String?,
  private val version: String,
  private val syncStatus: String,
  private val lastSyncedServerData: String?,
  private val serviceName: String,
  private val clientId: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(0, serverId)
    statement.bindString(1, lastSyncedTimestamp)
    statement.bindString(2, version)
    statement.bindString(3, syncStatus)
    statement.bindString(4, lastSyncedServerData)
    statement.bindString(5, serviceName)
    statement.bindString(6, clientId)
  }
}
