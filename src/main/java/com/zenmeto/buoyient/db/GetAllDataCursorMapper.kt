/*
 * Turns one cursor row into T by reading columns 0 to 4 as strings and handing them, in that
 * order, to the supplied mapper.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlCursor

internal class GetAllDataCursorMapper<T : Any>(
    private val mapper: (
        data_blob: String,
        sync_status: String,
        last_synced_timestamp: String?,
        client_id: String,
        last_synced_server_data: String?,
    ) -> T,
) : Function1<SqlCursor, T> {
    /**
     * Columns 0, 1 and 3 use !!, so a NULL in them throws NullPointerException, while columns 2
     * and 4 may pass null.
     */
    override fun invoke(cursor: SqlCursor): T = mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2),
        cursor.getString(3)!!,
        cursor.getString(4)
    )
}
