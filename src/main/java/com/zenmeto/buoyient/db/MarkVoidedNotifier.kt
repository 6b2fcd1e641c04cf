/*
 * Invokes the given callback once with the fixed key "sync_data".
 */
package com.zenmeto.buoyient.db

internal object MarkVoidedNotifier : (Function1<String, Unit>) -> Unit {
  override fun invoke(callback: (String) -> Unit) {
    callback("sync_data")
  }
}
