/*
 * Stores and reads queued sync requests in the SQL table sync_pending_events, where each row holds
 * one request for a service and client together with its payload, idempotency key, attempt flag,
 * optional conflict and base data, and the time it was queued. Each read method returns a Query,
 * which runs its SQL only when executed and can be watched through listeners registered on the
 * table name. Each write method runs one statement through the shared driver and then calls
 * notifyQueries with that same table name, so watched queries are told to re-run. Most row reads
 * come in pairs: one overload takes a mapper over the ten columns, and the other feeds that mapper
 * into a row class.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Every statement goes through the one driver passed in here; TransacterImpl supplies
 * notifyQueries, which each write method calls after its statement runs.
 */
public class SyncPendingEventsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Cursor indices 0 to 9 follow the column order of the SELECT in GetPendingRequestByIdQuery, so
   * reordering either side breaks the mapping. Only conflict_info (7) and base_data (8) may be
   * null; a NULL in any other column makes its !! throw a NullPointerException.
   */
  public fun <T : Any> getPendingRequestById(pending_request_id: Long, mapper: (
    pending_request_id: Long,
    client_id: String,
    type: String,
    idempotency_key: String,
    request: String,
    server_attempt_made: Long,
    data_blob: String,
    conflict_info: String?,
    base_data: String?,
    request_tag: String,
  ) -> T): Query<T> = GetPendingRequestByIdQuery(pending_request_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!
    )
  }

  /**
   * The parameter is named pending_request_id_ so it does not shadow the outer pending_request_id;
   * it holds the value read from column 0.
   */
  public fun getPendingRequestById(pending_request_id: Long): Query<GetPendingRequestById> =
      getPendingRequestById(pending_request_id) { pending_request_id_, client_id, type, idempotency_key, request, server_attempt_made, data_blob, conflict_info, base_data, request_tag ->
    GetPendingRequestById(
      pending_request_id_,
      client_id,
      type,
      idempotency_key,
      request,
      server_attempt_made,
      data_blob,
      conflict_info,
      base_data,
      request_tag
    )
  }

  /**
   * service_name only filters the rows and is not among the returned columns, so the mapper cannot
   * see it.
   */
  public fun <T : Any> getPendingRequestsByClientId(
    service_name: String,
    client_id: String,
    mapper: (
      pending_request_id: Long,
      client_id: String,
      type: String,
      idempotency_key: String,
      request: String,
      server_attempt_made: Long,
      data_blob: String,
      conflict_info: String?,
      base_data: String?,
      request_tag: String,
    ) -> T,
  ): Query<T> = GetPendingRequestsByClientIdQuery(service_name, client_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!
    )
  }

  /**
   * client_id_ carries the trailing underscore so it does not clash with the client_id argument of
   * this method.
   */
  public fun getPendingRequestsByClientId(service_name: String, client_id: String):
      Query<GetPendingRequestsByClientId> = getPendingRequestsByClientId(service_name, client_id)
      { pending_request_id, client_id_, type, idempotency_key, request, server_attempt_made,
      data_blob, conflict_info, base_data, request_tag ->
    GetPendingRequestsByClientId(
      pending_request_id,
      client_id_,
      type,
      idempotency_key,
      request,
      server_attempt_made,
      data_blob,
      conflict_info,
      base_data,
      request_tag
    )
  }

  /**
   * Rows come back oldest first by queued_at. queued_at is filled by datetime('now'), which has
   * one-second resolution, so rows queued in the same second have no defined relative order.
   */
  public fun <T : Any> getAllPendingRequests(service_name: String, mapper: (
    pending_request_id: Long,
    client_id: String,
    type: String,
    idempotency_key: String,
    request: String,
    server_attempt_made: Long,
    data_blob: String,
    conflict_info: String?,
    base_data: String?,
    request_tag: String,
  ) -> T): Query<T> = GetAllPendingRequestsQuery(service_name) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!
    )
  }

  /**
   * The row class receives the same ten values in the same order as the mapper.
   */
  public fun getAllPendingRequests(service_name: String): Query<GetAllPendingRequests> =
      getAllPendingRequests(service_name) { pending_request_id, client_id, type, idempotency_key,
      request, server_attempt_made, data_blob, conflict_info, base_data, request_tag ->
    GetAllPendingRequests(
      pending_request_id,
      client_id,
      type,
      idempotency_key,
      request,
      server_attempt_made,
      data_blob,
      conflict_info,
      base_data,
      request_tag
    )
  }

  /**
   * EXISTS always yields exactly one row holding 0 or 1, so getBoolean has a value to read even
   * when the service has no requests.
   */
  public fun hasPendingRequestsByService(service_name: String): Query<Boolean> =
      HasPendingRequestsByServiceQuery(service_name) { cursor ->
    cursor.getBoolean(0)!!
  }

  /**
   * Checks for at least one row matching both the service and the client.
   */
  public fun hasPendingRequestsByClientId(service_name: String, client_id: String): Query<Boolean>
      = HasPendingRequestsByClientIdQuery(service_name, client_id) { cursor ->
    cursor.getBoolean(0)!!
  }

  /**
   * Unlike hasPendingRequestsByService, this check ignores service_name and looks across the whole
   * table for any row whose conflict_info is set.
   */
  public fun hasAnyConflicts(): Query<Boolean> = Query(-1_412_644_652, arrayOf("sync_pending_events"),
      driver, "SyncPendingEvents.sq", "hasAnyConflicts", """
  |SELECT EXISTS(
  |    SELECT 1 FROM sync_pending_events
  |    WHERE conflict_info IS NOT NULL
  |    LIMIT 1
  |)
  """.trimMargin()) { cursor ->
    cursor.getBoolean(0)!!
  }

  /**
   * Counts rows across every service; on an empty table COUNT(*) returns 0, not null.
   */
  public fun getPendingRequestCount(): Query<Long> = Query(2_041_345_372,
      arrayOf("sync_pending_events"), driver, "SyncPendingEvents.sq", "getPendingRequestCount", """
  |SELECT COUNT(*)
  |FROM sync_pending_events
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Reads only the id and the owning service for every row in the table, sorted by ascending
   * pending_request_id rather than by queued_at.
   */
  public fun <T : Any> getAllPendingRequestsGlobally(mapper: (pending_request_id: Long,
      service_name: String) -> T): Query<T> = Query(1_683_762_981, arrayOf("sync_pending_events"),
      driver, "SyncPendingEvents.sq", "getAllPendingRequestsGlobally", """
  |SELECT pending_request_id, service_name
  |FROM sync_pending_events
  |ORDER BY pending_request_id
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun getAllPendingRequestsGlobally(): Query<GetAllPendingRequestsGlobally> =
      getAllPendingRequestsGlobally { pending_request_id, service_name ->
    GetAllPendingRequestsGlobally(
      pending_request_id,
      service_name
    )
  }

  /**
   * queued_at is not a parameter; the SQL sets it to the current time. The last argument, 10, is
   * the number of bound parameters and matches the ten question marks.
   */
  public fun insertPendingEvent(
    service_name: String,
    client_id: String,
    data_blob: String,
    type: String,
    request: String,
    idempotency_key: String,
    server_attempt_made: Long,
    conflict_info: String?,
    base_data: String?,
    request_tag: String,
  ) {
    // The same integer identifies this statement to the driver and to notifyQueries below.
    driver.execute(653_910_967, """
        |INSERT INTO sync_pending_events (
        |    service_name, client_id, data_blob, type, request,
        |    idempotency_key, server_attempt_made, conflict_info, queued_at, base_data, request_tag
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, datetime('now'), ?, ?)
        """.trimMargin(), 10) {
          bindString(0, service_name)
          bindString(1, client_id)
          bindString(2, data_blob)
          bindString(3, type)
          bindString(4, request)
          bindString(5, idempotency_key)
          bindLong(6, server_attempt_made)
          // A null conflict_info or base_data is bound as SQL NULL, so hasAnyConflicts does not
          // count the new row until conflict_info is set.
          bindString(7, conflict_info)
          bindString(8, base_data)
          bindString(9, request_tag)
        }
    // Listeners registered on sync_pending_events are told to re-run, which makes watched Query
    // results refresh after the insert.
    notifyQueries(653_910_967) { emit ->
      emit("sync_pending_events")
    }
  }

  /**
   * Overwrites every column except service_name and the id, and resets queued_at to now. The row
   * therefore moves to the end of the queued_at order used by the per-service and per-client
   * reads.
   */
  public fun replaceEntry(
    client_id: String,
    data_blob: String,
    type: String,
    request: String,
    idempotency_key: String,
    server_attempt_made: Long,
    conflict_info: String?,
    base_data: String?,
    request_tag: String,
    pending_request_id: Long,
  ) {
    driver.execute(-1_234_902_663, """
        |UPDATE sync_pending_events
        |SET client_id = ?,
        |    data_blob = ?,
        |    type = ?,
        |    request = ?,
        |    idempotency_key = ?,
        |    server_attempt_made = ?,
        |    conflict_info = ?,
        |    base_data = ?,
        |    request_tag = ?,
        |    queued_at = datetime('now')
        |WHERE pending_request_id = ?
        """.trimMargin(), 10) {
          bindString(0, client_id)
          bindString(1, data_blob)
          bindString(2, type)
          bindString(3, request)
          bindString(4, idempotency_key)
          bindLong(5, server_attempt_made)
          bindString(6, conflict_info)
          bindString(7, base_data)
          bindString(8, request_tag)
          // The id is bound last because its placeholder sits in the WHERE clause after the nine
          // SET values.
          bindLong(9, pending_request_id)
        }
    notifyQueries(-1_234_902_663) { emit ->
      emit("sync_pending_events")
    }
  }

  /**
   * Removes every row for this service and client pair; rows for the same client under another
   * service stay.
   */
  public fun clearAllByClientId(service_name: String, client_id: String) {
    driver.execute(-279_610_868, """
        |DELETE FROM sync_pending_events
        |WHERE service_name = ? AND client_id = ?
        """.trimMargin(), 2) {
          bindString(0, service_name)
          bindString(1, client_id)
        }
    notifyQueries(-279_610_868) { emit ->
      emit("sync_pending_events")
    }
  }

  /**
   * When no row has this id, nothing is deleted and no error is raised, but listeners are still
   * notified.
   */
  public fun clearById(pending_request_id: Long) {
    driver.execute(-604_118_460, """
        |DELETE FROM sync_pending_events
        |WHERE pending_request_id = ?
        """.trimMargin(), 1) {
          bindLong(0, pending_request_id)
        }
    notifyQueries(-604_118_460) { emit ->
      emit("sync_pending_events")
    }
  }

  /**
   * Only ever sets the flag to 1; no method here sets it back to 0 except replaceEntry, which
   * writes whatever value it is given.
   */
  public fun markAsAttempted(pending_request_id: Long) {
    driver.execute(-160_764_462, """
        |UPDATE sync_pending_events
        |SET server_attempt_made = 1
        |WHERE pending_request_id = ?
        """.trimMargin(), 1) {
          bindLong(0, pending_request_id)
        }
    notifyQueries(-160_764_462) { emit ->
      emit("sync_pending_events")
    }
  }

  /**
   * Passing null clears base_data for the row.
   */
  public fun updateBaseData(base_data: String?, pending_request_id: Long) {
    driver.execute(-1_161_372_001, """
        |UPDATE sync_pending_events
        |SET base_data = ?
        |WHERE pending_request_id = ?
        """.trimMargin(), 2) {
          bindString(0, base_data)
          bindLong(1, pending_request_id)
        }
    notifyQueries(-1_161_372_001) { emit ->
      emit("sync_pending_events")
    }
  }

  /**
   * Swaps base_data and data_blob together in one statement; conflict_info and queued_at stay as
   * they were.
   */
  public fun rebasePendingSync(
    base_data: String?,
    data_blob: String,
    pending_request_id: Long,
  ) {
    driver.execute(-1_973_767_117, """
        |UPDATE sync_pending_events
        |SET base_data = ?,
        |    data_blob = ?
        |WHERE pending_request_id = ?
        """.trimMargin(), 3) {
          bindString(0, base_data)
          bindString(1, data_blob)
          bindLong(2, pending_request_id)
        }
    notifyQueries(-1_973_767_117) { emit ->
      emit("sync_pending_events")
    }
  }

  /**
   * Same as rebasePendingSync but also replaces request, with the id bound at index 3 after the
   * three SET values.
   */
  public fun rebasePendingSyncWithRequest(
    base_data: String?,
    data_blob: String,
    request: String,
    pending_request_id: Long,
  ) {
    driver.execute(-1_662_192_458, """
        |UPDATE sync_pending_events
        |SET base_data = ?,
        |    data_blob = ?,
        |    request = ?
        |WHERE pending_request_id = ?
        """.trimMargin(), 4) {
          bindString(0, base_data)
          bindString(1, data_blob)
          bindString(2, request)
          bindLong(3, pending_request_id)
        }
    notifyQueries(-1_662_192_458) { emit ->
      emit("sync_pending_events")
    }
  }

  /**
   * Setting a non-null value makes the row count for hasAnyConflicts; passing null removes it from
   * that count.
   */
  public fun saveConflictInfo(conflict_info: String?, pending_request_id: Long) {
    driver.execute(627_200_920, """
        |UPDATE sync_pending_events
        |SET conflict_info = ?
        |WHERE pending_request_id = ?
        """.trimMargin(), 2) {
          bindString(0, conflict_info)
          bindLong(1, pending_request_id)
        }
    notifyQueries(627_200_920) { emit ->
      emit("sync_pending_events")
    }
  }

  /**
   * Clears conflict_info in the same statement that writes the new payload, so no reader sees the
   * new data_blob with the old conflict still attached.
   */
  public fun resolveConflict(
    data_blob: String,
    request: String,
    base_data: String?,
    pending_request_id: Long,
  ) {
    driver.execute(699_988_131, """
        |UPDATE sync_pending_events
        |SET conflict_info = NULL,
        |    data_blob = ?,
        |    request = ?,
        |    base_data = ?
        |WHERE pending_request_id = ?
        """.trimMargin(), 4) {
          bindString(0, data_blob)
          bindString(1, request)
          bindString(2, base_data)
          bindLong(3, pending_request_id)
        }
    notifyQueries(699_988_131) { emit ->
      emit("sync_pending_events")
    }
  }

  /**
   * Keeps the id so the SQL can be re-bound on every execute, letting the same Query re-run after
   * a table change.
   */
  private inner class GetPendingRequestByIdQuery<out T : Any>(
    public val pending_request_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners are keyed by the table name, the same key every write method passes to
     * notifyQueries.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("sync_pending_events", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_pending_events", listener = listener)
    }

    /**
     * The 1 is the parameter count; a missing id yields an empty result rather than an error.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_174_206_949, """
    |SELECT pending_request_id, client_id, type, idempotency_key, request,
    |       server_attempt_made, data_blob, conflict_info, base_data, request_tag
    |FROM sync_pending_events
    |WHERE pending_request_id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, pending_request_id)
    }

    override fun toString(): String = "SyncPendingEvents.sq:getPendingRequestById"
  }

  private inner class GetPendingRequestsByClientIdQuery<out T : Any>(
    public val service_name: String,
    public val client_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sync_pending_events", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_pending_events", listener = listener)
    }

    /**
     * Sorting by queued_at puts rows that replaceEntry has rewritten after rows that were queued
     * earlier and left untouched.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_368_139_971, """
    |SELECT pending_request_id, client_id, type, idempotency_key, request,
    |       server_attempt_made, data_blob, conflict_info, base_data, request_tag
    |FROM sync_pending_events
    |WHERE service_name = ? AND client_id = ?
    |ORDER BY queued_at
    """.trimMargin(), mapper, 2) {
      bindString(0, service_name)
      bindString(1, client_id)
    }

    override fun toString(): String = "SyncPendingEvents.sq:getPendingRequestsByClientId"
  }

  private inner class GetAllPendingRequestsQuery<out T : Any>(
    public val service_name: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sync_pending_events", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_pending_events", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2_069_791_851, """
    |SELECT pending_request_id, client_id, type, idempotency_key, request,
    |       server_attempt_made, data_blob, conflict_info, base_data, request_tag
    |FROM sync_pending_events
    |WHERE service_name = ?
    |ORDER BY queued_at
    """.trimMargin(), mapper, 1) {
      bindString(0, service_name)
    }

    override fun toString(): String = "SyncPendingEvents.sq:getAllPendingRequests"
  }

  private inner class HasPendingRequestsByServiceQuery<out T : Any>(
    public val service_name: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sync_pending_events", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_pending_events", listener = listener)
    }

    /**
     * LIMIT 1 inside EXISTS lets the scan stop at the first matching row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_500_324_386, """
    |SELECT EXISTS(
    |    SELECT 1 FROM sync_pending_events
    |    WHERE service_name = ?
    |    LIMIT 1
    |)
    """.trimMargin(), mapper, 1) {
      bindString(0, service_name)
    }

    override fun toString(): String = "SyncPendingEvents.sq:hasPendingRequestsByService"
  }

  private inner class HasPendingRequestsByClientIdQuery<out T : Any>(
    public val service_name: String,
    public val client_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("sync_pending_events", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sync_pending_events", listener = listener)
    }

    /**
     * Both values must match, since the filter joins the two conditions with AND.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_205_385_095, """
    |SELECT EXISTS(
    |    SELECT 1 FROM sync_pending_events
    |    WHERE service_name = ? AND client_id = ?
    |    LIMIT 1
    |)
    """.trimMargin(), mapper, 2) {
      bindString(0, service_name)
      bindString(1, client_id)
    }

    override fun toString(): String = "SyncPendingEvents.sq:hasPendingRequestsByClientId"
  }
}
