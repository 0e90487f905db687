package com.business.goter.data

/**
 * The result of a payment: the transaction id and the wallet balance after it.
 */
data class PayResponse(
    val success: Boolean = false,
    val message: String? = null,
    val txn_id: String? = null,
    val balance: Double = 0.0
)
