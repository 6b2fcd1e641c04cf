/*
 * Declares the database entry point with two query groups; Schema and invoke(driver) hand off to
 * the schema and newInstance extensions on SyncDatabase::class.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.zenmeto.buoyient.db.syncableobjects.newInstance
import com.zenmeto.buoyient.db.syncableobjects.schema

interface SyncDatabase : Transacter {
  val syncDataQueries: SyncDataQueries

  val syncPendingEventsQueries: SyncPendingEventsQueries

  companion object {

    /**
     * The custom getter re-evaluates SyncDatabase::class.schema on every access instead of storing
     * a value.
     */
    val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = SyncDatabase::class.schema

    /**
     * Lets callers write SyncDatabase(driver), passing the driver straight to newInstance.
     */
    operator fun invoke(driver: SqlDriver): SyncDatabase = SyncDatabase::class.newInstance(driver)
  }
}
