/*
 * Builds a GetData with last_synced_server_data first and data_blob last, the same order in which
 * GetDataCursorMapper reads columns 0 to 4.
 */
package com.zenmeto.buoyient.db

internal object GetDataFactory : Function5<String?, String, String?, String, String, GetData> {
    public override fun invoke(
        last_synced_server_data: String?,
        sync_status: String,
        last_synced_timestamp: String?,
        client_id_: String,
        data_blob: String,
    ): GetData = GetData(
        last_synced_server_data,
        sync_status,
        last_synced_timestamp,
        client_id_,
        data_blob
    )
}
