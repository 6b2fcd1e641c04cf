/*
 * Binds a GetDataExcludingVoidedQuery positionally: service_name as a string at index 0, then
 * limit as a long at index 1.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class GetDataExcludingVoidedQueryBinder(
    private val `query`: SyncDataQueries.GetDataExcludingVoidedQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(statement: SqlPreparedStatement) {
        with(statement) {
            bindString(0, query.service_name)
            bindLong(1, query.limit)
        }
    }
}
