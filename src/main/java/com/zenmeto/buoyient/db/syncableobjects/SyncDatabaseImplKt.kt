/*
 * Lets callers get the schema and a new database from SyncDatabase::class without naming the
 * internal SyncDatabaseImpl; JvmName sets the Java facade class name.
 */
@file:JvmName("SyncDatabaseImplKt")

package com.zenmeto.buoyient.db.syncableobjects

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.zenmeto.buoyient.db.SyncDatabase
import kotlin.reflect.KClass

public val KClass<SyncDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = SyncDatabaseImpl.Schema

public fun KClass<SyncDatabase>.newInstance(driver: SqlDriver): SyncDatabase =
    SyncDatabaseImpl(driver)
