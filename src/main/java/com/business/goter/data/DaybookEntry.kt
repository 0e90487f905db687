/*
 * Holds one daybook line with its type, amount, balance, description, reference and date; the
 * numbers default to zero.
 */
package com.business.goter.data

data class DaybookEntry(
    val type: String? = null,
    val amount: Double = 0.0,
    val balance: Double = 0.0,
    val description: String? = null,
    val reference: String? = null,
    val date: String? = null
)
