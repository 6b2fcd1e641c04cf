package com.zenmeto.buoyient.db

/** Reports the sync_data table as changed by upsertFromVoidServerResponse. */
private object UpsertFromVoidServerResponseEmitter : Function1<Function1<String, Unit>, Unit> {
  /**
   * Names sync_data so queries watching that table are notified.
   */
  override fun invoke(emit: Function1<String, Unit>) {
    emit("sync_data")
  }
}
