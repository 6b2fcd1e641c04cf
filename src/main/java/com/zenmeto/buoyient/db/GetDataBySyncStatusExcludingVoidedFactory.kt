/*
 * Builds a GetDataBySyncStatusExcludingVoided from five row values, passed unchanged and in order;
 * its parameter types match the mapper that GetDataBySyncStatusExcludingVoidedCursorMapper
 * expects.
 */
package com.zenmeto.buoyient.db

internal object GetDataBySyncStatusExcludingVoidedFactory : Function5<String, String, String?, String,
    String?, GetDataBySyncStatusExcludingVoided> {
    public override fun invoke(
        data_blob: String,
        sync_status_: String,
        last_synced_timestamp: String?,
        client_id: String,
        last_synced_server_data: String?,
    ): GetDataBySyncStatusExcludingVoided = GetDataBySyncStatusExcludingVoided(
        data_blob,
        sync_status_,
        last_synced_timestamp,
        client_id,
        last_synced_server_data
    )
}
