package com.zenmeto.buoyient.managers

import app.cash.sqldelight.TransactionWithReturn

// Runs the given block inside a transaction and returns its result.
internal class TransactionBlockWrapper(
    private val block: () -> Any?,
) : (TransactionWithReturn<Any?>) -> Any? {
    /**
     * The transaction handle is not used. Whatever the block returns becomes the transaction's
     * result, and a throw from the block propagates out of it.
     */
    override fun invoke(transaction: TransactionWithReturn<Any?>): Any? {
        return block()
    }
}
