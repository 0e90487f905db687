package com.business.goter.data

/**
 * The answer to a manual top-up request, with the request as the server recorded it.
 */
data class TopupResponse(
    val success: Boolean = false,
    val message: String? = null,
    val data: TopupRequest? = null
)

/**
 * A manual top-up request; status stays PENDING until the request is approved.
 */
data class TopupRequest(
    val id: Int = 0,
    val amount: Double = 0.0,
    val utr: String? = null,
    val status: String? = null
)
