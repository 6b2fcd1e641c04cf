/*
 * Binds a GetServerIdByServiceAndClientIdQuery positionally, with service_name at index 0 and
 * client_id at index 1, both as strings.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlPreparedStatement

internal class GetServerIdByServiceAndClientIdQueryBinder(
    private val `query`: SyncDataQueries.GetServerIdByServiceAndClientIdQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(statement: SqlPreparedStatement) {
        with(statement) {
            bindString(0, query.service_name)
            bindString(1, query.client_id)
        }
    }
}
