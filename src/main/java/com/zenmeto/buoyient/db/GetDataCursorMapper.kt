/*
 * Turns one cursor row into T through the supplied mapper; unlike the other mappers here, column 0
 * holds last_synced_server_data and column 4 holds data_blob.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlCursor

internal class GetDataCursorMapper<T : Any>(
    private val mapper: (
        last_synced_server_data: String?,
        sync_status: String,
        last_synced_timestamp: String?,
        client_id: String,
        data_blob: String,
    ) -> T,
) : Function1<SqlCursor, T> {
    /**
     * The !! on columns 1, 3 and 4 makes a NULL there throw; columns 0 and 2 may be null.
     */
    override fun invoke(cursor: SqlCursor): T = mapper(
        cursor.getString(0),
        cursor.getString(1)!!,
        cursor.getString(2),
        cursor.getString(3)!!,
        cursor.getString(4)!!
    )
}
