/*
 * Binds service_name to index 0 and server_id to index 1 as strings, in the positional order the
 * prepared statement's placeholders expect.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class GetClientIdByServerIdQueryBinder(
    private val `query`: SyncDataQueries.GetClientIdByServerIdQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(statement: SqlPreparedStatement) {
        with(statement) {
            bindString(0, query.service_name)
            bindString(1, query.server_id)
        }
    }
}
