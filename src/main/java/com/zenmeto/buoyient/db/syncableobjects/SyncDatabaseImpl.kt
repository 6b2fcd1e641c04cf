/*
 * Builds the sync database on one SqlDriver, which both query holders and the inherited
 * transaction support share. Schema, at version 1, creates two tables and then three indexes on
 * them, and migrate executes nothing.
 */
package com.zenmeto.buoyient.db.syncableobjects

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.zenmeto.buoyient.db.SyncDataQueries
import com.zenmeto.buoyient.db.SyncDatabase
import com.zenmeto.buoyient.db.SyncPendingEventsQueries

internal class SyncDatabaseImpl(
  driver: SqlDriver
) : TransacterImpl(driver), SyncDatabase {
  /**
   * Both query holders are built once, from the same driver handed to TransacterImpl.
   */
  public override val syncDataQueries: SyncDataQueries = SyncDataQueries(driver)

  public override val syncPendingEventsQueries: SyncPendingEventsQueries =
      SyncPendingEventsQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = 1

    // Each execute passes a null identifier, so the statement is not cached, and 0 bound
    // parameters, since the DDL takes no arguments.
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // The composite key allows one row per client_id within each service_name.
      driver.execute(null, """
          |CREATE TABLE sync_data (
          |    service_name TEXT NOT NULL,
          |    client_id TEXT NOT NULL,
          |    server_id TEXT,
          |    version TEXT,
          |    last_synced_timestamp TEXT,
          |    data_blob TEXT NOT NULL,
          |    sync_status TEXT NOT NULL,
          |    voided INTEGER NOT NULL DEFAULT 0,
          |    last_synced_server_data TEXT,
          |    PRIMARY KEY (service_name, client_id)
          |)
          """.trimMargin(), 0)
      // AUTOINCREMENT keeps ids rising and never reuses them after deletes, so one client_id may
      // have many pending rows.
      driver.execute(null, """
          |CREATE TABLE sync_pending_events (
          |    pending_request_id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    service_name TEXT NOT NULL,
          |    client_id TEXT NOT NULL,
          |    type TEXT NOT NULL,
          |    idempotency_key TEXT NOT NULL,
          |    request TEXT NOT NULL,
          |    server_attempt_made INTEGER NOT NULL DEFAULT 0,
          |    data_blob TEXT NOT NULL,
          |    conflict_info TEXT,
          |    queued_at TEXT NOT NULL DEFAULT '',
          |    base_data TEXT,
          |    request_tag TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // Indexes follow both CREATE TABLE statements because each names a table that must already
      // exist.
      driver.execute(null, """
          |CREATE INDEX idx_sync_data_service_server
          |    ON sync_data(service_name, server_id)
          """.trimMargin(), 0)
      // Column order lets this index serve filters on service_name alone, with sync_status, or on
      // all three.
      driver.execute(null, """
          |CREATE INDEX idx_sync_data_service_status_voided
          |    ON sync_data(service_name, sync_status, voided)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE INDEX idx_pending_events_service_client
          |    ON sync_pending_events(service_name, client_id)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
