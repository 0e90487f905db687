package com.business.goter.data

/**
 * A plain answer: whether the call worked and the server's message.
 */
data class ApiResponse(
    val success: Boolean = false,
    val message: String? = null
)
