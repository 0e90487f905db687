/*
 * Holds per-operator daybook figures (code, name, count, sales and profit), with the numbers
 * defaulting to zero.
 */
package com.business.goter.data

data class DaybookOperator(
    val code: String? = null,
    val name: String? = null,
    val count: Int = 0,
    val sales: Double = 0.0,
    val profit: Double = 0.0
)
