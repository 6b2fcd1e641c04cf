/*
 * Reads the row's first column as a nullable string and hands it to the supplied mapper.
 */
package com.zenmeto.buoyient.db

import app.cash.sqldelight.db.SqlCursor

internal class GetServerIdByServiceAndClientIdMapper(
  private val mapper: (server_id: String?) -> Any,
) : (SqlCursor) -> Any {
  override fun invoke(cursor: SqlCursor): Any = mapper(
      cursor.getString(0)
  )
}
