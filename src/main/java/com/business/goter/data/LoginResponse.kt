package com.business.goter.data

/**
 * A session token on success, or, when otp_required, the OTP token to verify with.
 */
data class LoginResponse(
    val success: Boolean = false,
    val message: String? = null,
    val token: String? = null,
    val mobile: String? = null,
    val otp_required: Boolean = false,
    val otp_token: String? = null,
    val masked: String? = null,
    val test_mode: Boolean = false
)
