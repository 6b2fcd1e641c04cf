/*
 * Maps each cursor row to the string in column 0; a NULL there throws.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlCursor

internal object ClientIdCursorMapper : Function1<SqlCursor, String> {
    public override fun invoke(cursor: SqlCursor): String = cursor.getString(0)!!
}
