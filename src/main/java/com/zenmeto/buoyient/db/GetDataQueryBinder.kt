/*
 * Binds service_name, client_id and server_id as strings to indices 0, 1 and 2, matching the
 * prepared statement's positional placeholders.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class GetDataQueryBinder(
    private val `query`: SyncDataQueries.GetDataQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(statement: SqlPreparedStatement) {
        with(statement) {
            bindString(0, query.service_name)
            bindString(1, query.client_id)
            bindString(2, query.server_id)
        }
    }
}
