package com.business.goter.data

/**
 * One recharge or bill payment from the history; status is SUCCESS, FAILED, REFUNDED or pending.
 */
data class Transaction(
    val operator: String? = null,
    val number: String? = null,
    val amount: Double = 0.0,
    val status: String? = null,
    val date: String? = null
)
