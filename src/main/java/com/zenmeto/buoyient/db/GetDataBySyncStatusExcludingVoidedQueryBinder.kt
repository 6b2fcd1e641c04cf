/*
 * Binds three parameters positionally: service_name at index 0 and sync_status at index 1 as
 * strings, then limit at index 2 as a long.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class GetDataBySyncStatusExcludingVoidedQueryBinder(
    private val `query`: SyncDataQueries.GetDataBySyncStatusExcludingVoidedQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(statement: SqlPreparedStatement) {
        with(statement) {
            bindString(0, query.service_name)
            bindString(1, query.sync_status)
            bindLong(2, query.limit)
        }
    }
}
