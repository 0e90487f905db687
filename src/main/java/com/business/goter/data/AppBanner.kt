package com.business.goter.data

/**
 * One promotional banner: its image address and where a tap leads; both may be null.
 */
data class AppBanner(
    val image: String? = null,
    val link: String? = null
)
