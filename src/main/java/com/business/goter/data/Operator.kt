package com.business.goter.data

/**
 * A mobile or DTH operator; commission is the percent of the amount that a recharge earns.
 */
data class Operator(
    val code: String = "",
    val name: String = "",
    val commission: Double = 0.0
)
