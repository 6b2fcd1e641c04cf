/*
 * Builds a GetDataExcludingVoided from five row values, passed unchanged and in order; its
 * parameter types match the mapper that GetDataExcludingVoidedCursorMapper expects.
 */
package com.zenmeto.buoyient.db

internal object GetDataExcludingVoidedFactory : Function5<String, String, String?, String, String?,
    GetDataExcludingVoided> {
    public override fun invoke(
        data_blob: String,
        sync_status: String,
        last_synced_timestamp: String?,
        client_id: String,
        last_synced_server_data: String?,
    ): GetDataExcludingVoided = GetDataExcludingVoided(
        data_blob,
        sync_status,
        last_synced_timestamp,
        client_id,
        last_synced_server_data
    )
}
