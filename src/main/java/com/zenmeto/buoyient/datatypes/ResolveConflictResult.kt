/*
 * Returned by LocalStoreManager.repairOrphanedConflictStatus; the service saves the conflict of a
 * RebaseConflict and does nothing with Resolved.
 */
package com.zenmeto.buoyient.datatypes

/**
 * Outcome of repairing an entry left in CONFLICT: the data it now holds, or the conflict that
 * stopped the rebase of its queued requests.
 */
sealed class ResolveConflictResult<out T> {
    data class Resolved<T>(val data: T) : ResolveConflictResult<T>()

    data class RebaseConflict(val conflict: RebaseConflictInfo) : ResolveConflictResult<Nothing>()
}
