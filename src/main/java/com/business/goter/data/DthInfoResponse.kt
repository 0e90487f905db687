package com.business.goter.data

/**
 * The DTH customer's name and monthly amount, or the server's message when the id is unknown.
 */
data class DthInfoResponse(
    val success: Boolean = false,
    val message: String? = null,
    val name: String? = null,
    val amount: Double = 0.0
)
