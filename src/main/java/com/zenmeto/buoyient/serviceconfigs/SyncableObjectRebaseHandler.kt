package com.zenmeto.buoyient.serviceconfigs

/**
 * The app's own rebase of a queued request's local edits. Without one, the service merges the
 * objects' JSON fields three ways.
 */
fun interface SyncableObjectRebaseHandler<T> {
    /**
     * Rebases [localData], edited from [oldBaseData], onto [newBaseData]. Returns the rebased
     * data, or null when the edits conflict.
     */
    fun rebase(oldBaseData: T, newBaseData: T, localData: T): T?
}
