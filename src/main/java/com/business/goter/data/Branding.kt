package com.business.goter.data

/**
 * The name, logo address and tagline the server brands the app with, and its UPI payee address.
 */
data class Branding(
    val app_name: String? = null,
    val logo: String? = null,
    val tagline: String? = null,
    val upi_id: String? = null
)
