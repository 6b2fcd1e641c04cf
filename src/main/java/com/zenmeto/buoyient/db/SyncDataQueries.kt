/*
 * Wraps every read and write on the sync_data table behind typed Kotlin calls, keyed by a service
 * name and a client id, and for lookups an optional server id. Each read method returns a Query
 * object whose nested class holds the bound arguments and runs its SELECT only when executed. That
 * class hands each cursor row to a mapper in a fixed column order. Each write method runs one
 * parameterized statement through the shared SqlDriver, then calls notifyQueries with the same
 * identifier and the table name "sync_data". Every Query class registers its listeners on that
 * same name, so any write here tells all live sync_data queries to re-run.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * All statements and Query objects share the driver passed in. TransacterImpl supplies
 * notifyQueries and transactions, so a write made inside an open transaction holds back its
 * sync_data notification while that transaction is open.
 */
public class SyncDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads one row that matches the service and either the client id or the server id. Cursor
   * columns are read by index in the SELECT order last_synced_server_data, sync_status,
   * last_synced_timestamp, client_id, data_blob. Indexes 1, 3 and 4 use !!, so a NULL in
   * sync_status, client_id or data_blob throws NullPointerException during mapping; columns 0 and
   * 2 may be null. Reordering the SELECT in GetDataQuery means changing these indexes in step.
   */
  public fun <T : Any> getData(
    service_name: String,
    client_id: String,
    server_id: String?,
    mapper: (
      last_synced_server_data: String?,
      sync_status: String,
      last_synced_timestamp: String?,
      client_id: String,
      data_blob: String,
    ) -> T,
  ): Query<T> = GetDataQuery(service_name, client_id, server_id) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * The default mapper builds GetData in the same order. The lambda names the row's value
   * client_id_ so it does not shadow the client_id argument. When the row was found through
   * server_id, its client_id can differ from the argument, and the result carries the row's value.
   * For example, passing client_id "a" and server_id "s" can return a row whose client_id is "b"
   * if that row has server_id "s".
   */
  public fun getData(
    service_name: String,
    client_id: String,
    server_id: String?,
  ): Query<GetData> = getData(service_name, client_id, server_id) { last_synced_server_data,
      sync_status, last_synced_timestamp, client_id_, data_blob ->
    GetData(
      last_synced_server_data,
      sync_status,
      last_synced_timestamp,
      client_id_,
      data_blob
    )
  }

  /**
   * Finds the client id of a row with the given server id within one service. A null server_id is
   * accepted: GetClientIdByServerIdQuery then switches to IS and finds a row whose server_id is
   * NULL. The mapper forces column 0 non-null with !!.
   */
  public fun getClientIdByServerId(service_name: String, server_id: String?): Query<String> =
      GetClientIdByServerIdQuery(service_name, server_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Returns the server id for a service and client id; the mapper gets server_id as nullable
   * because the column may hold NULL. T must be non-null, so a caller who wants the raw nullable
   * value has to wrap it, as the overload below does.
   */
  public fun <T : Any> getServerIdByServiceAndClientId(
    service_name: String,
    client_id: String,
    mapper: (server_id: String?) -> T,
  ): Query<T> = GetServerIdByServiceAndClientIdQuery(service_name, client_id) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  /**
   * Wrapping the nullable server_id in GetServerIdByServiceAndClientId means a row with a NULL
   * server_id still yields a result object. No matching row yields no result, so callers can tell
   * a row without a server id apart from no row at all.
   */
  public fun getServerIdByServiceAndClientId(service_name: String, client_id: String):
      Query<GetServerIdByServiceAndClientId> = getServerIdByServiceAndClientId(service_name,
      client_id) { server_id ->
    GetServerIdByServiceAndClientId(
      server_id
    )
  }

  /**
   * Lists up to limit rows for one service, whether voided or not. The column order differs from
   * getData: data_blob comes first and last_synced_server_data last, so indexes 0, 1 and 3 are the
   * ones forced non-null. getDataBySyncStatus and both ExcludingVoided queries share this order
   * and nullability.
   */
  public fun <T : Any> getAllData(
    service_name: String,
    limit: Long,
    mapper: (
      data_blob: String,
      sync_status: String,
      last_synced_timestamp: String?,
      client_id: String,
      last_synced_server_data: String?,
    ) -> T,
  ): Query<T> = GetAllDataQuery(service_name, limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)
    )
  }

  /**
   * The default mapper passes the five columns into GetAllData in SELECT order.
   */
  public fun getAllData(service_name: String, limit: Long): Query<GetAllData> = getAllData(service_name,
      limit) { data_blob, sync_status, last_synced_timestamp, client_id, last_synced_server_data ->
    GetAllData(
      data_blob,
      sync_status,
      last_synced_timestamp,
      client_id,
      last_synced_server_data
    )
  }

  /**
   * Has the same row shape as getAllData, filtered to an exact sync_status string. The mapper's
   * sync_status_ is the row's value, named apart from the filter argument; because the WHERE uses
   * =, it equals the argument.
   */
  public fun <T : Any> getDataBySyncStatus(
    service_name: String,
    sync_status: String,
    limit: Long,
    mapper: (
      data_blob: String,
      sync_status_: String,
      last_synced_timestamp: String?,
      client_id: String,
      last_synced_server_data: String?,
    ) -> T,
  ): Query<T> = GetDataBySyncStatusQuery(service_name, sync_status, limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)
    )
  }

  /**
   * The default mapper builds GetDataBySyncStatus from the row in SELECT order.
   */
  public fun getDataBySyncStatus(
    service_name: String,
    sync_status: String,
    limit: Long,
  ): Query<GetDataBySyncStatus> = getDataBySyncStatus(service_name, sync_status, limit) {
      data_blob, sync_status_, last_synced_timestamp, client_id, last_synced_server_data ->
    GetDataBySyncStatus(
      data_blob,
      sync_status_,
      last_synced_timestamp,
      client_id,
      last_synced_server_data
    )
  }

  /**
   * Has the same row shape as getAllData but keeps only rows whose voided column equals 0. A row
   * whose voided is NULL is left out too, since NULL = 0 is not true in SQL.
   */
  public fun <T : Any> getDataExcludingVoided(
    service_name: String,
    limit: Long,
    mapper: (
      data_blob: String,
      sync_status: String,
      last_synced_timestamp: String?,
      client_id: String,
      last_synced_server_data: String?,
    ) -> T,
  ): Query<T> = GetDataExcludingVoidedQuery(service_name, limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)
    )
  }

  /**
   * The default mapper builds GetDataExcludingVoided in SELECT order.
   */
  public fun getDataExcludingVoided(service_name: String, limit: Long):
      Query<GetDataExcludingVoided> = getDataExcludingVoided(service_name, limit) { data_blob,
      sync_status, last_synced_timestamp, client_id, last_synced_server_data ->
    GetDataExcludingVoided(
      data_blob,
      sync_status,
      last_synced_timestamp,
      client_id,
      last_synced_server_data
    )
  }

  /**
   * Combines the sync_status filter with voided = 0, so a voided row is skipped even when its
   * status matches. For example, after markVoided sets a row's status and voided = 1, this query
   * no longer returns that row for the status, while getDataBySyncStatus still does.
   */
  public fun <T : Any> getDataBySyncStatusExcludingVoided(
    service_name: String,
    sync_status: String,
    limit: Long,
    mapper: (
      data_blob: String,
      sync_status_: String,
      last_synced_timestamp: String?,
      client_id: String,
      last_synced_server_data: String?,
    ) -> T,
  ): Query<T> = GetDataBySyncStatusExcludingVoidedQuery(service_name,
      sync_status, limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)
    )
  }

  /**
   * The default mapper builds GetDataBySyncStatusExcludingVoided; as in getDataBySyncStatus,
   * sync_status_ is the row's value.
   */
  public fun getDataBySyncStatusExcludingVoided(
    service_name: String,
    sync_status: String,
    limit: Long,
  ): Query<GetDataBySyncStatusExcludingVoided> = getDataBySyncStatusExcludingVoided(service_name,
      sync_status, limit) { data_blob, sync_status_, last_synced_timestamp, client_id,
      last_synced_server_data ->
    GetDataBySyncStatusExcludingVoided(
      data_blob,
      sync_status_,
      last_synced_timestamp,
      client_id,
      last_synced_server_data
    )
  }

  /**
   * Creates a row from local input only. Unlisted columns, such as last_synced_timestamp,
   * last_synced_server_data and voided, take whatever default the table defines. upsertEntry names
   * (service_name, client_id) as its ON CONFLICT target, so that pair must be unique. Inserting a
   * pair that already exists therefore makes this statement fail instead of overwriting the row.
   */
  public fun insertLocalData(
    service_name: String,
    client_id: String,
    server_id: String?,
    version: String?,
    data_blob: String,
    sync_status: String,
  ) {
    // The first argument is the statement identifier the driver can key a prepared statement on.
    // It has to stay distinct from every other statement's identifier, and notifyQueries below
    // gets the same value. The trailing 6 is the number of placeholders bound.
    driver.execute(-1525124991,
        """
        |INSERT INTO sync_data (
        |    service_name, client_id, server_id, version, data_blob, sync_status
        |)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          // Bind indexes are zero-based and follow the order of the ? marks; a null server_id or
          // version binds SQL NULL.
          bindString(0, service_name)
          bindString(1, client_id)
          bindString(2, server_id)
          bindString(3, version)
          bindString(4, data_blob)
          bindString(5, sync_status)
        }
    // Runs after the insert so that listeners registered on "sync_data" re-run their queries and
    // see the new row.
    notifyQueries(-1525124991) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Inserts a row built from a server reply and fills the two last-synced columns that
   * insertLocalData leaves out. It is also a plain INSERT, so an existing service_name and
   * client_id pair makes it fail; upsertEntry is the variant that overwrites.
   */
  public fun insertFromServerResponse(
    service_name: String,
    client_id: String,
    server_id: String?,
    version: String?,
    last_synced_timestamp: String?,
    data_blob: String,
    sync_status: String,
    last_synced_server_data: String?,
  ) {
    driver.execute(337277346,
        """
        |INSERT INTO sync_data (
        |    service_name, client_id, server_id, version,
        |    last_synced_timestamp, data_blob, sync_status, last_synced_server_data
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          // Index 4 is last_synced_timestamp and index 7 is last_synced_server_data. Both are
          // strings, so swapping these binds would store each value in the other's column without
          // any error.
          bindString(0, service_name)
          bindString(1, client_id)
          bindString(2, server_id)
          bindString(3, version)
          bindString(4, last_synced_timestamp)
          bindString(5, data_blob)
          bindString(6, sync_status)
          bindString(7, last_synced_server_data)
        }
    notifyQueries(337277346) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Rewrites one row's version, payload and status, leaving server_id and the last-synced columns
   * as they were. The signature lists the SET values first and the WHERE keys last because the
   * binds follow placeholder order.
   */
  public fun updateLocalData(
    version: String?,
    data_blob: String,
    sync_status: String,
    service_name: String,
    client_id: String,
  ) {
    // If no row matches the service and client id, the UPDATE changes nothing and raises no error,
    // yet the notification below still fires.
    driver.execute(1613024369,
        """
        |UPDATE sync_data
        |SET version = ?, data_blob = ?, sync_status = ?
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 5) {
          bindString(0, version)
          bindString(1, data_blob)
          bindString(2, sync_status)
          bindString(3, service_name)
          bindString(4, client_id)
        }
    notifyQueries(1613024369) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Only UPDATEs an existing row; when no row has this service_name and client_id, nothing is
   * written. It replaces the payload, version, status and both last-synced columns, and leaves
   * server_id and voided unchanged.
   */
  public fun upsertFromServerResponse(
    last_synced_timestamp: String?,
    version: String?,
    sync_status: String,
    data_blob: String,
    last_synced_server_data: String?,
    service_name: String,
    client_id: String,
  ) {
    driver.execute(2022725272,
        """
        |UPDATE sync_data
        |SET last_synced_timestamp = ?,
        |    version = ?,
        |    sync_status = ?,
        |    data_blob = ?,
        |    last_synced_server_data = ?
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 7) {
          // Indexes 0 to 4 fill the SET list and indexes 5 and 6 fill the WHERE keys.
          bindString(0, last_synced_timestamp)
          bindString(1, version)
          bindString(2, sync_status)
          bindString(3, data_blob)
          bindString(4, last_synced_server_data)
          bindString(5, service_name)
          bindString(6, client_id)
        }
    notifyQueries(2022725272) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Inserts the row, or, if (service_name, client_id) already exists, overwrites every listed
   * column with the incoming values held in excluded. Columns outside the list, such as voided,
   * keep their stored value on the update path. Calling it twice with the same pair leaves one row
   * carrying the second call's values. A null server_id or timestamp overwrites the stored value
   * with NULL rather than keeping it.
   */
  public fun upsertEntry(
    service_name: String,
    client_id: String,
    server_id: String?,
    version: String?,
    last_synced_timestamp: String?,
    data_blob: String,
    sync_status: String,
    last_synced_server_data: String?,
  ) {
    // ON CONFLICT(service_name, client_id) DO UPDATE needs a unique index or constraint on exactly
    // that column pair; without one, the statement is rejected.
    driver.execute(626617480, """
        |INSERT INTO sync_data (
        |    service_name, client_id, server_id, version,
        |    last_synced_timestamp, data_blob, sync_status, last_synced_server_data
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(service_name, client_id) DO UPDATE SET
        |    server_id = excluded.server_id,
        |    version = excluded.version,
        |    last_synced_timestamp = excluded.last_synced_timestamp,
        |    data_blob = excluded.data_blob,
        |    sync_status = excluded.sync_status,
        |    last_synced_server_data = excluded.last_synced_server_data
        """.trimMargin(), 8) {
          bindString(0, service_name)
          bindString(1, client_id)
          bindString(2, server_id)
          bindString(3, version)
          bindString(4, last_synced_timestamp)
          bindString(5, data_blob)
          bindString(6, sync_status)
          bindString(7, last_synced_server_data)
        }
    notifyQueries(626617480) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Records a conflict: it sets the status and replaces server_id and both last-synced columns.
   * data_blob and version stay as stored, so the row keeps its local payload next to the new
   * server snapshot.
   */
  public fun markConflictAfterRebase(
    sync_status: String,
    server_id: String?,
    last_synced_server_data: String?,
    last_synced_timestamp: String?,
    service_name: String,
    client_id: String,
  ) {
    // server_id is in the SET list here, so passing null clears it.
    driver.execute(58325446,
        """
        |UPDATE sync_data
        |SET sync_status = ?,
        |    server_id = ?,
        |    last_synced_server_data = ?,
        |    last_synced_timestamp = ?
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 6) {
          bindString(0, sync_status)
          bindString(1, server_id)
          bindString(2, last_synced_server_data)
          bindString(3, last_synced_timestamp)
          bindString(4, service_name)
          bindString(5, client_id)
        }
    notifyQueries(58325446) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Marks a row as voided by setting voided to 1 and replacing the status, while keeping the data
   * and server columns. The row still appears in getAllData and getDataBySyncStatus but drops out
   * of both ExcludingVoided queries.
   */
  public fun markVoided(
    sync_status: String,
    service_name: String,
    client_id: String,
  ) {
    driver.execute(-938896965,
        """
        |UPDATE sync_data
        |SET voided = 1,
        |    sync_status = ?
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 3) {
          bindString(0, sync_status)
          bindString(1, service_name)
          bindString(2, client_id)
        }
    notifyQueries(-938896965) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Sets the same columns as upsertFromServerResponse plus voided = 1, all in one statement.
   * server_id is not changed.
   */
  public fun upsertFromVoidServerResponse(
    last_synced_timestamp: String?,
    version: String?,
    sync_status: String,
    data_blob: String,
    last_synced_server_data: String?,
    service_name: String,
    client_id: String,
  ) {
    driver.execute(-1317271732,
        """
        |UPDATE sync_data
        |SET voided = 1,
        |    last_synced_timestamp = ?,
        |    version = ?,
        |    sync_status = ?,
        |    data_blob = ?,
        |    last_synced_server_data = ?
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 7) {
          bindString(0, last_synced_timestamp)
          bindString(1, version)
          bindString(2, sync_status)
          bindString(3, data_blob)
          bindString(4, last_synced_server_data)
          bindString(5, service_name)
          bindString(6, client_id)
        }
    notifyQueries(-1317271732) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Voids a row and replaces its status and payload without touching server_id, version or the
   * last-synced columns.
   */
  public fun voidLocalOnly(
    sync_status: String,
    data_blob: String,
    service_name: String,
    client_id: String,
  ) {
    driver.execute(1762014536,
        """
        |UPDATE sync_data
        |SET voided = 1,
        |    sync_status = ?,
        |    data_blob = ?
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 4) {
          bindString(0, sync_status)
          bindString(1, data_blob)
          bindString(2, service_name)
          bindString(3, client_id)
        }
    notifyQueries(1762014536) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Stores the result of an upload: the server id, version, status, payload and both last-synced
   * columns. voided is left unchanged.
   */
  public fun updateAfterCreateOrUpdateUpload(
    server_id: String?,
    last_synced_timestamp: String?,
    version: String?,
    sync_status: String,
    data_blob: String,
    last_synced_server_data: String?,
    service_name: String,
    client_id: String,
  ) {
    driver.execute(-43821951,
        """
        |UPDATE sync_data
        |SET server_id = ?,
        |    last_synced_timestamp = ?,
        |    version = ?,
        |    sync_status = ?,
        |    data_blob = ?,
        |    last_synced_server_data = ?
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 8) {
          bindString(0, server_id)
          bindString(1, last_synced_timestamp)
          bindString(2, version)
          bindString(3, sync_status)
          bindString(4, data_blob)
          bindString(5, last_synced_server_data)
          bindString(6, service_name)
          bindString(7, client_id)
        }
    notifyQueries(-43821951) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Works like updateAfterCreateOrUpdateUpload except that data_blob is not in the SET list, so
   * the stored payload is kept.
   */
  public fun updateAfterCreateOrUpdateUploadWithoutData(
    server_id: String?,
    last_synced_timestamp: String?,
    version: String?,
    sync_status: String,
    last_synced_server_data: String?,
    service_name: String,
    client_id: String,
  ) {
    driver.execute(-304682671,
        """
        |UPDATE sync_data
        |SET server_id = ?,
        |    last_synced_timestamp = ?,
        |    version = ?,
        |    sync_status = ?,
        |    last_synced_server_data = ?
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 7) {
          bindString(0, server_id)
          bindString(1, last_synced_timestamp)
          bindString(2, version)
          bindString(3, sync_status)
          bindString(4, last_synced_server_data)
          bindString(5, service_name)
          bindString(6, client_id)
        }
    notifyQueries(-304682671) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Does not set voided and does not change server_id, so the voided flag stays as earlier calls
   * such as markVoided or voidLocalOnly left it.
   */
  public fun updateAfterVoidUpload(
    last_synced_timestamp: String?,
    sync_status: String,
    data_blob: String,
    last_synced_server_data: String?,
    version: String?,
    service_name: String,
    client_id: String,
  ) {
    // version is the last SET column here, so it binds at index 4, while the other update
    // statements place it earlier.
    driver.execute(871318893, """
        |UPDATE sync_data
        |SET last_synced_timestamp = ?,
        |    sync_status = ?,
        |    data_blob = ?,
        |    last_synced_server_data = ?,
        |    version = ?
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 7) {
          bindString(0, last_synced_timestamp)
          bindString(1, sync_status)
          bindString(2, data_blob)
          bindString(3, last_synced_server_data)
          bindString(4, version)
          bindString(5, service_name)
          bindString(6, client_id)
        }
    notifyQueries(871318893) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Writes the chosen status, payload and server id; version and the last-synced columns are left
   * as stored.
   */
  public fun resolveConflict(
    sync_status: String,
    data_blob: String,
    server_id: String?,
    service_name: String,
    client_id: String,
  ) {
    driver.execute(-975379613,
        """
        |UPDATE sync_data
        |SET sync_status = ?,
        |    data_blob = ?,
        |    server_id = ?
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 5) {
          bindString(0, sync_status)
          bindString(1, data_blob)
          bindString(2, server_id)
          bindString(3, service_name)
          bindString(4, client_id)
        }
    notifyQueries(-975379613) { emit ->
      emit("sync_data")
    }
  }

  /**
   * Holds the three lookup arguments and re-runs its SELECT each time it is executed.
   */
  internal inner class GetDataQuery<out T : Any>(
    public val service_name: String,
    public val client_id: String,
    public val server_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering under "sync_data" is what lets the notifyQueries call in any write method reach
     * this query's listeners.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("sync_data", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_data", listener = listener)
    }

    /**
     * server_id is compared with =, so a null server_id matches no row by it and the row is found
     * by client_id alone. identifier stays null, so the prepared statement is not cached under a
     * fixed key.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT last_synced_server_data, sync_status, last_synced_timestamp, client_id, data_blob
          |FROM sync_data
          |WHERE service_name = ? AND (client_id = ? OR server_id = ?)
          |LIMIT 1
          """.trimMargin(),
          mapper = mapper,
          parameters = 3,
          binders = {
            bindString(0, service_name)
            bindString(1, client_id)
            bindString(2, server_id)
          }
        )

    /**
     * The label names this query in logs and error messages.
     */
    override fun toString(): String = "SyncData.sq:getData"
  }

  /**
   * The SQL text depends on whether server_id is null, so the statement text is built at each
   * execution.
   */
  internal inner class GetClientIdByServerIdQuery<out T : Any>(
    public val service_name: String,
    public val server_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sync_data", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_data", listener = listener)
    }

    /**
     * The identifier is null because the SQL text switches between "IS ?" and "= ?", and one
     * cached statement could not serve both. For example, server_id "s1" gives "server_id = ?"
     * bound to "s1", while null gives "server_id IS ?" bound to NULL, which matches rows with no
     * server id. The = form bound to NULL would match nothing.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
          identifier = null,
          sql = """
          |SELECT client_id
          |FROM sync_data
          |WHERE service_name = ? AND server_id ${ if (server_id == null) "IS" else "=" } ?
          |LIMIT 1
          """.trimMargin(),
          mapper = mapper,
          parameters = 2,
          binders = {
            bindString(0, service_name)
            bindString(1, server_id)
          }
        )

    override fun toString(): String = "SyncData.sq:getClientIdByServerId"
  }

  /**
   * Looks up server_id by service and client id with fixed SQL text.
   */
  internal inner class GetServerIdByServiceAndClientIdQuery<out T : Any>(
    public val service_name: String,
    public val client_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sync_data", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_data", listener = listener)
    }

    /**
     * A constant identifier works here because the SQL text never varies; LIMIT 1 returns at most
     * one row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
          identifier = -806784296,
          sql = """
          |SELECT server_id
          |FROM sync_data
          |WHERE service_name = ? AND client_id = ?
          |LIMIT 1
          """.trimMargin(),
          mapper = mapper,
          parameters = 2,
          binders = {
            bindString(0, service_name)
            bindString(1, client_id)
          }
        )

    override fun toString(): String = "SyncData.sq:getServerIdByServiceAndClientId"
  }

  /**
   * limit is bound with bindLong into the LIMIT placeholder, after the service name.
   */
  internal inner class GetAllDataQuery<out T : Any>(
    public val service_name: String,
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sync_data", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_data", listener = listener)
    }

    /**
     * The SELECT text is fixed, so a constant identifier can cache the prepared statement.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
          identifier = -1498495984,
          sql = """
          |SELECT data_blob, sync_status, last_synced_timestamp, client_id, last_synced_server_data
          |FROM sync_data
          |WHERE service_name = ?
          |LIMIT ?
          """.trimMargin(),
          mapper = mapper,
          parameters = 2,
          binders = {
            bindString(0, service_name)
            bindLong(1, limit)
          }
        )

    override fun toString(): String = "SyncData.sq:getAllData"
  }

  /**
   * Backs getDataBySyncStatus; the sync_status comparison is exact text equality.
   */
  internal inner class GetDataBySyncStatusQuery<out T : Any>(
    public val service_name: String,
    public val sync_status: String,
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sync_data", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_data", listener = listener)
    }

    /**
     * There is no ORDER BY, so which rows fill the limit is left to the database.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
          identifier = -1231516311,
          sql = """
          |SELECT data_blob, sync_status, last_synced_timestamp, client_id, last_synced_server_data
          |FROM sync_data
          |WHERE service_name = ? AND sync_status = ?
          |LIMIT ?
          """.trimMargin(),
          mapper = mapper,
          parameters = 3,
          binders = {
            bindString(0, service_name)
            bindString(1, sync_status)
            bindLong(2, limit)
          }
        )

    override fun toString(): String = "SyncData.sq:getDataBySyncStatus"
  }

  /**
   * Backs getDataExcludingVoided; the voided = 0 test is fixed in the SQL text, so only the
   * service name and limit are bound.
   */
  internal inner class GetDataExcludingVoidedQuery<out T : Any>(
    public val service_name: String,
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sync_data", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_data", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
          identifier = -242171195,
          sql = """
          |SELECT data_blob, sync_status, last_synced_timestamp, client_id, last_synced_server_data
          |FROM sync_data
          |WHERE service_name = ? AND voided = 0
          |LIMIT ?
          """.trimMargin(),
          mapper = mapper,
          parameters = 2,
          binders = {
            bindString(0, service_name)
            bindLong(1, limit)
          }
        )

    override fun toString(): String = "SyncData.sq:getDataExcludingVoided"
  }

  /**
   * Applies both filters, binding three parameters in the order service, status, limit.
   */
  internal inner class GetDataBySyncStatusExcludingVoidedQuery<out T : Any>(
    public val service_name: String,
    public val sync_status: String,
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sync_data", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_data", listener = listener)
    }

    /**
     * The rows that fill the limit come in database order, since there is no ORDER BY.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
          identifier = -2082472063,
          sql = """
          |SELECT data_blob, sync_status, last_synced_timestamp, client_id, last_synced_server_data
          |FROM sync_data
          |WHERE service_name = ? AND sync_status = ? AND voided = 0
          |LIMIT ?
          """.trimMargin(),
          mapper = mapper,
          parameters = 3,
          binders = {
            bindString(0, service_name)
            bindString(1, sync_status)
            bindLong(2, limit)
          }
        )

    override fun toString(): String = "SyncData.sq:getDataBySyncStatusExcludingVoided"
  }
}
