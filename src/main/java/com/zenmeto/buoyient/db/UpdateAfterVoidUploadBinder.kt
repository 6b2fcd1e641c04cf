/*
 * Binds seven values in slots 0 to 6, in an order unlike the other upload binders. The timestamp
 * and status come first, the nullable data fields follow, and serviceName and clientId are last.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class UpdateAfterVoidUploadBinder(
  private val lastSyncedTimestamp: String?,
  private val syncStatus: String,
  private val dataBlob: String?,
  private val lastSyncedServerData: String?,
  private val version: String,
  private val serviceName: String,
  private val clientId: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(0, lastSyncedTimestamp)
    statement.bindString(1, syncStatus)
    statement.bindString(2, dataBlob)
    statement.bindString(3, lastSyncedServerData)
    // Version comes after the nullable data fields here at slot 4, unlike the create or update
    // binders, where it sits at slot 2.
    statement.bindString(4, version)
    statement.bindString(5, serviceName)
    statement.bindString(6, clientId)
  }
}
